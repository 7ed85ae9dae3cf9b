-- Tables that FlinkNetConf, PGConfigSource, DBUtils and the PropertiesUtils default SQL read or
-- write, with the columns in the order the code reads them by position.

CREATE SCHEMA IF NOT EXISTS asset;
CREATE SCHEMA IF NOT EXISTS flow_analysis;
CREATE SCHEMA IF NOT EXISTS stream;
CREATE SCHEMA IF NOT EXISTS test;

-- Assets: id, host IP, name (PGConfigSource tunnel / snmp_df, DBUtils.readAssetInfo).
CREATE TABLE IF NOT EXISTS asset.exist_asset_info (
  id   varchar(64) PRIMARY KEY,
  ip   varchar(64),
  name varchar(255)
);

-- Intranet IP ranges (PGConfigSource netStream_ndp, DBUtils.generate / generateForUserGroup).
CREATE TABLE IF NOT EXISTS asset.intranet_ip (
  id              varchar(64),
  ip_start        bigint,
  ip_end          bigint,
  province        varchar(255),
  city            varchar(255),
  unit            varchar(255),
  type            integer,
  name            varchar(255),
  network_area    varchar(255),
  is_important    integer,
  virtual_channel varchar(255)
);

-- The intranet table that the manual check DBUtils.main reads.
CREATE TABLE IF NOT EXISTS test.intranet_ip (LIKE asset.intranet_ip);

-- Limited users (DBUtils.generateUser reads five columns).
CREATE TABLE IF NOT EXISTS asset.limited_user (
  flag            varchar(8),
  raw_data        varchar(255),
  ip_start        bigint,
  ip_end          bigint,
  virtual_channel varchar(255)
);

-- User manager (DBUtils.generateUserManager reads fifteen columns).
CREATE TABLE IF NOT EXISTS asset.user_manager (
  ip              bigint,
  longitude       double precision,
  latitude        double precision,
  province        varchar(255),
  city            varchar(255),
  unit            varchar(255),
  operator        varchar(255),
  type            varchar(64),
  name            varchar(255),
  network_area    varchar(255),
  raw_data        varchar(255),
  create_at       timestamp,
  is_important    integer,
  group_name      varchar(255),
  virtual_channel varchar(255)
);

CREATE TABLE IF NOT EXISTS flow_analysis.topo_link (
  link_id     varchar(64),
  asset_id1   varchar(64),
  if_index1   bigint,
  asset_id2   varchar(64),
  if_index2   bigint,
  asset_name1 varchar(255),
  asset_name2 varchar(255)
);

-- Read with "select *" into BandWidthSet, so the column order is the constructor's.
CREATE TABLE IF NOT EXISTS flow_analysis.bandwidth_set (
  linkid          varchar(64),
  assetid1        varchar(64),
  assetid2        varchar(64),
  assetname1      varchar(255),
  assetname2      varchar(255),
  ifindex1        integer,
  ifindex2        integer,
  setifhighspeed  bigint,
  snmpifhighspeed varchar(64)
);

CREATE TABLE IF NOT EXISTS stream.interface (
  snmp_ip       varchar(64),
  if_index      integer,
  if_flow_index integer
);

CREATE TABLE IF NOT EXISTS public.itoa_userinfo (
  src_ip    varchar(64),
  src_port  integer,
  user_id   varchar(64),
  user_name varchar(255),
  area_name varchar(255)
);

-- Applications and their labels and categories (PGConfigSource netStream_ndp, default sec_app SQL).
CREATE TABLE IF NOT EXISTS public.sec_app (
  app_id       varchar(64) PRIMARY KEY,
  app_name     varchar(255),
  short_name   varchar(255),
  ip_port_list text,
  protocol     varchar(64),
  province     varchar(255),
  city         varchar(255),
  describ      varchar(1024),
  unit         varchar(255),
  url          varchar(1024),
  is_important integer,
  vpn          varchar(255)
);

CREATE TABLE IF NOT EXISTS public.sec_app_label (
  label_id varchar(16) PRIMARY KEY,
  label    varchar(255)
);

CREATE TABLE IF NOT EXISTS public.sec_app_label_asso (
  app_id   varchar(64),
  label_id varchar(16)
);

CREATE TABLE IF NOT EXISTS public.sec_app_category (
  group_id   varchar(64) PRIMARY KEY,
  group_name varchar(255)
);

CREATE TABLE IF NOT EXISTS public.sec_app_category_asso (
  app_id   varchar(64),
  group_id varchar(64)
);

-- Tunnel figures written by TunnelInfoSinkToPG, TunnelInfo10SinkToPG and TunnelInfo1HSinkToPG.
CREATE TABLE IF NOT EXISTS public.tunnel_info (
  collect_time timestamp,
  asset_id     varchar(64),
  tunnel_id    varchar(64),
  mode         varchar(64),
  src_addr     varchar(64),
  dst_addr     varchar(64),
  out_if_index varchar(64),
  jitter       bigint,
  delay        bigint,
  loss         bigint,
  connectivity integer,
  device_ip    varchar(64)
);

CREATE TABLE IF NOT EXISTS public.tunnel_info10Min (LIKE public.tunnel_info);

CREATE TABLE IF NOT EXISTS public.tunnel_info1Hour (LIKE public.tunnel_info);
