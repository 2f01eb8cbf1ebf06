-- IBM Connections database tables used by Caldavel Boards (ACTIVITIES, SNCOMM, EMPINST), as PostgreSQL schemas.
-- Only the tables and columns the code reads and writes. Unquoted names, VARCHAR (never CHAR), numeric 0/1 flags,
-- TEXT description, BYTEA blob, TIMESTAMP without time zone.
DROP SCHEMA IF EXISTS activities CASCADE;
DROP SCHEMA IF EXISTS sncomm CASCADE;
DROP SCHEMA IF EXISTS empinst CASCADE;
CREATE SCHEMA activities;
CREATE SCHEMA sncomm;
CREATE SCHEMA empinst;

CREATE TABLE activities.oa_schema (
  dbschemaver INTEGER NOT NULL,
  releasever VARCHAR(64)
);
INSERT INTO activities.oa_schema (dbschemaver, releasever) VALUES (98, '6.0');

CREATE TABLE activities.oa_node (
  nodeuuid VARCHAR(64) PRIMARY KEY,
  nodealias VARCHAR(256),
  nodefamily INTEGER,
  activityuuid VARCHAR(64) NOT NULL,
  parentuuid VARCHAR(64),
  nodefielduuid VARCHAR(64),
  nodetype VARCHAR(256) NOT NULL,
  ishidden INTEGER DEFAULT 0,
  isdeleted INTEGER DEFAULT 0,
  isprivate INTEGER DEFAULT 0,
  ispattern INTEGER DEFAULT 0,
  haschildren INTEGER DEFAULT 0,
  name VARCHAR,
  description TEXT,
  descmimetype VARCHAR(256),
  desccrefuuid VARCHAR(64),
  created TIMESTAMP NOT NULL,
  createdby VARCHAR(64),
  lastmod TIMESTAMP,
  lastmodby VARCHAR(64),
  lastaccessed TIMESTAMP,
  nposition BIGINT,
  curi VARCHAR,
  duedate TIMESTAMP,
  completestat INTEGER DEFAULT 0,
  assignedto VARCHAR(64),
  isinternal INTEGER DEFAULT 1,
  flags INTEGER DEFAULT 0,
  hasatmention INTEGER DEFAULT 0,
  system_lastmod TIMESTAMP
);
CREATE INDEX oa_node_activity ON activities.oa_node (activityuuid);
CREATE INDEX oa_node_parent ON activities.oa_node (parentuuid);

CREATE TABLE activities.oa_tree (
  nodeuuid VARCHAR(64) NOT NULL,
  ancestoruuid VARCHAR(64) NOT NULL,
  nlevel INTEGER NOT NULL,
  PRIMARY KEY (nodeuuid, ancestoruuid)
);
CREATE INDEX oa_tree_ancestor ON activities.oa_tree (ancestoruuid);

CREATE TABLE activities.oa_eventlog (
  eventuuid VARCHAR(64) PRIMARY KEY,
  eventtype INTEGER,
  objectuuid VARCHAR(64),
  created TIMESTAMP,
  memberid VARCHAR(64),
  objectdata VARCHAR(64),
  objectmsg VARCHAR,
  objectmsg2 VARCHAR,
  isprivate INTEGER DEFAULT 0
);
CREATE INDEX oa_eventlog_object ON activities.oa_eventlog (objectuuid);

CREATE TABLE activities.oa_tag (
  taguuid VARCHAR(64) PRIMARY KEY,
  nodeuuid VARCHAR(64),
  tagtype INTEGER,
  name VARCHAR,
  owner VARCHAR(64),
  activityuuid VARCHAR(64),
  created TIMESTAMP,
  createdby VARCHAR(64),
  lastmod TIMESTAMP,
  lastmodby VARCHAR(64)
);
CREATE INDEX oa_tag_node ON activities.oa_tag (nodeuuid);

CREATE TABLE activities.oa_mention (
  mentionuuid VARCHAR(64) PRIMARY KEY,
  nodeuuid VARCHAR(64),
  memberid VARCHAR(64)
);

CREATE TABLE activities.oa_assignee (
  assigneeuuid VARCHAR(64) PRIMARY KEY,
  activityuuid VARCHAR(64),
  nodeuuid VARCHAR(64),
  memberid VARCHAR(64),
  completestat INTEGER DEFAULT 0
);

CREATE TABLE activities.oa_nodemember (
  nmemberuuid VARCHAR(64) PRIMARY KEY,
  nodeuuid VARCHAR(64),
  memberid VARCHAR(64),
  created TIMESTAMP,
  ininbox INTEGER,
  readmark INTEGER,
  lastaccessed TIMESTAMP,
  following INTEGER,
  favorite INTEGER
);
CREATE INDEX oa_nodemember_member ON activities.oa_nodemember (memberid, nodeuuid);

CREATE TABLE activities.oa_aclentry (
  aclentryuuid VARCHAR(64) PRIMARY KEY,
  objectuuid VARCHAR(64),
  memberid VARCHAR(64),
  membertype INTEGER,
  mask INTEGER,
  created TIMESTAMP,
  createdby VARCHAR(64),
  roleid VARCHAR(64),
  isbusowner INTEGER DEFAULT 0
);
CREATE INDEX oa_aclentry_object ON activities.oa_aclentry (objectuuid);
CREATE INDEX oa_aclentry_member ON activities.oa_aclentry (memberid);

CREATE TABLE activities.oa_memberprofile (
  memberid VARCHAR(64) PRIMARY KEY,
  exid VARCHAR(256) UNIQUE,
  memberdisp VARCHAR,
  lmemberdisp VARCHAR,
  membertype INTEGER,
  dynamic INTEGER,
  email VARCHAR,
  created TIMESTAMP,
  state INTEGER DEFAULT 0,
  themeid VARCHAR(64),
  flags INTEGER DEFAULT 0,
  isexternal INTEGER DEFAULT 0,
  locale VARCHAR(64)
);

CREATE TABLE sncomm.community (
  community_uuid VARCHAR(64) PRIMARY KEY,
  name VARCHAR,
  community_type VARCHAR(64),
  internal_only INTEGER DEFAULT 1,
  delete_state INTEGER DEFAULT 0
);

CREATE TABLE sncomm.memberprofile (
  member_uuid VARCHAR(64) PRIMARY KEY,
  directory_uuid VARCHAR(256) UNIQUE
);

CREATE TABLE sncomm.member (
  community_uuid VARCHAR(64) NOT NULL,
  member_uuid VARCHAR(64) NOT NULL,
  role INTEGER,
  PRIMARY KEY (community_uuid, member_uuid)
);

CREATE TABLE sncomm.groupmember (
  group_uuid VARCHAR(64) NOT NULL,
  community_uuid VARCHAR(64) NOT NULL,
  role INTEGER
);

CREATE TABLE sncomm.person_to_group (
  group_uuid VARCHAR(64) NOT NULL,
  member_uuid VARCHAR(64) NOT NULL
);

CREATE TABLE sncomm.following (
  community_uuid VARCHAR(64) NOT NULL,
  member_uuid VARCHAR(64) NOT NULL
);

CREATE TABLE empinst.employee (
  prof_guid VARCHAR(256) PRIMARY KEY,
  prof_uid VARCHAR(256),
  prof_uid_lower VARCHAR(256),
  prof_source_uid VARCHAR(256),
  prof_src_uid_lower VARCHAR(256),
  prof_mail VARCHAR(256),
  prof_display_name VARCHAR(256),
  prof_mode INTEGER DEFAULT 0,
  prof_state INTEGER DEFAULT 0
);

CREATE TABLE empinst.profile_extensions (
  prof_key VARCHAR(256) NOT NULL,
  prof_property_id VARCHAR(256) NOT NULL,
  prof_value_extended BYTEA,
  PRIMARY KEY (prof_key, prof_property_id)
);
