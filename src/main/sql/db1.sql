-- db1: the tables the calculators read. The build turns this file into res/raw/db1 with sqlite3.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_TW');
