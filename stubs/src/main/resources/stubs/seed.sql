-- Stands in for the IBM Connections host's directory and community data: EMPINST/ACTIVITIES profiles of the realm users, the public and default-org members, two SNCOMM communities. Run after connections-schema.sql.
-- Realm logins (stubs/realm.properties) map to EMPLOYEE.PROF_UID; the stubs UserRegistry's unique id "uid=<login>,o=defaultWIMFileBasedRealm" is PROF_SOURCE_UID.
INSERT INTO empinst.employee (prof_guid, prof_uid, prof_uid_lower, prof_source_uid, prof_src_uid_lower, prof_mail, prof_display_name, prof_mode, prof_state) VALUES
  ('a0000000-0000-4000-8000-000000000001', 'admin', 'admin', 'uid=admin,o=defaultWIMFileBasedRealm', 'uid=admin,o=defaultwimfilebasedrealm', 'admin@example.com', 'Ada Admin', 0, 0),
  ('a0000000-0000-4000-8000-000000000002', 'alice', 'alice', 'uid=alice,o=defaultWIMFileBasedRealm', 'uid=alice,o=defaultwimfilebasedrealm', 'alice@example.com', 'Alice Archer', 0, 0),
  ('a0000000-0000-4000-8000-000000000003', 'bob', 'bob', 'uid=bob,o=defaultWIMFileBasedRealm', 'uid=bob,o=defaultwimfilebasedrealm', 'bob@example.com', 'Bob Baker', 0, 0),
  ('a0000000-0000-4000-8000-000000000004', 'eve', 'eve', 'uid=eve,o=defaultWIMFileBasedRealm', 'uid=eve,o=defaultwimfilebasedrealm', 'eve@example.com', 'Eve Evans', 0, 0);

-- Activities members: persons (MEMBERTYPE 0, DYNAMIC 1, EXID = PROF_GUID), public (1, static) and the default organisation (8, static).
INSERT INTO activities.oa_memberprofile (memberid, exid, memberdisp, lmemberdisp, membertype, dynamic, email, created, state, themeid, flags, isexternal, locale) VALUES
  ('b0000000-0000-4000-8000-000000000001', 'a0000000-0000-4000-8000-000000000001', 'Ada Admin', 'ada admin', 0, 1, 'admin@example.com', now(), 0, NULL, 0, 0, 'en'),
  ('b0000000-0000-4000-8000-000000000002', 'a0000000-0000-4000-8000-000000000002', 'Alice Archer', 'alice archer', 0, 1, 'alice@example.com', now(), 0, NULL, 0, 0, 'en'),
  ('b0000000-0000-4000-8000-000000000003', 'a0000000-0000-4000-8000-000000000003', 'Bob Baker', 'bob baker', 0, 1, 'bob@example.com', now(), 0, NULL, 0, 0, 'en'),
  ('b0000000-0000-4000-8000-000000000004', 'a0000000-0000-4000-8000-000000000004', 'Eve Evans', 'eve evans', 0, 1, 'eve@example.com', now(), 0, NULL, 0, 0, 'en'),
  ('000000000000000000000000000000000001', '000000000000000000000000000000000001', 'Public', 'public', 1, 0, NULL, now(), 0, NULL, 0, 0, NULL),
  ('000000000000000000000000000000000005', '000000000000000000000000000000000005', 'Default organization', 'default organization', 8, 0, NULL, now(), 0, NULL, 0, 0, NULL);

-- Communities: a public internal one (alice owner, bob member) and a private one open to external users (admin owner, alice member). ROLE 1 owner, 0 member.
INSERT INTO sncomm.community (community_uuid, name, community_type, internal_only, delete_state) VALUES
  ('c0000000-0000-4000-8000-000000000001', 'Falcon Project', 'public', 1, 0),
  ('c0000000-0000-4000-8000-000000000002', 'Leadership Team', 'private', 0, 0);
INSERT INTO sncomm.memberprofile (member_uuid, directory_uuid) VALUES
  ('d0000000-0000-4000-8000-000000000001', 'a0000000-0000-4000-8000-000000000001'),
  ('d0000000-0000-4000-8000-000000000002', 'a0000000-0000-4000-8000-000000000002'),
  ('d0000000-0000-4000-8000-000000000003', 'a0000000-0000-4000-8000-000000000003');
INSERT INTO sncomm.member (community_uuid, member_uuid, role) VALUES
  ('c0000000-0000-4000-8000-000000000001', 'd0000000-0000-4000-8000-000000000002', 1),
  ('c0000000-0000-4000-8000-000000000001', 'd0000000-0000-4000-8000-000000000003', 0),
  ('c0000000-0000-4000-8000-000000000002', 'd0000000-0000-4000-8000-000000000001', 1),
  ('c0000000-0000-4000-8000-000000000002', 'd0000000-0000-4000-8000-000000000002', 0);
INSERT INTO sncomm.following (community_uuid, member_uuid) VALUES
  ('c0000000-0000-4000-8000-000000000001', 'd0000000-0000-4000-8000-000000000002'),
  ('c0000000-0000-4000-8000-000000000001', 'd0000000-0000-4000-8000-000000000003');
