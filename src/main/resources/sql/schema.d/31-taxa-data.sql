-- Rows of a new database for the taxa tables (kept out of 30-taxa.sql, which also makes the tables of a
-- workspace): the synonymy scheme the program falls back on (ID 1) when none is chosen, and the
-- built-in species type (ID 0, the default of TAXONOCC.SPEC_TYPE) that the species type lists start with.
INSERT INTO SYNSCH (name, descr) VALUES ('Default', 'Default synonymy scheme');
INSERT INTO SPECIESTYPE (spectype_id, description) VALUES (0, 'Normal');
