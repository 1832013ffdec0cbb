-- Part taxa, rows of a new database (kept out of 30-taxa.sql, which also makes the tables of a
-- workspace): the synonymy scheme the program falls back on (ID 1) when none is chosen.
INSERT INTO SYNSCH (name, descr) VALUES ('Default', 'Default synonymy scheme');
