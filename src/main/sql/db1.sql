-- db1: the tables the calculators read. The build turns this file into res/raw/db1 with sqlite3.
-- Figures are the usual handbook values for copper conductors at a 30 °C ambient, rounded.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_TW');

-- 百葉通風: flow units; factor turns a flow typed in that unit into m³/s (column 4).
CREATE TABLE venetian_unit (_id INTEGER PRIMARY KEY, title1 TEXT, title2 TEXT, title3 TEXT, factor REAL);
INSERT INTO venetian_unit (title1, title2, title3, factor) VALUES
 ('風量', 'CMH', '立方公尺/小時', 1.0 / 3600),
 ('風量', 'CMM', '立方公尺/分', 1.0 / 60),
 ('風量', 'CFM', '立方英尺/分', 0.00047194745),
 ('風量', 'CMS', '立方公尺/秒', 1.0),
 ('風量', 'LPS', '公升/秒', 0.001);

-- Insulated copper wires: size, conductor area (mm²), outer diameter of the PVC wire (mm),
-- ampacity of one wire in free air (A), DC resistance at 20 °C (Ω/km), and the 60 Hz reactance
-- of single-core (x1) and three-core (x3) cables (Ω/km).
CREATE TABLE wire (_id INTEGER PRIMARY KEY, size TEXT, area REAL, od REAL, amp_air REAL, r20 REAL, x1 REAL, x3 REAL);
INSERT INTO wire (size, area, od, amp_air, r20, x1, x3) VALUES
 ('2.0mm',   3.14,  3.4,  35, 5.65,  0.130, 0.105),
 ('5.5mm²',  5.5,   5.0,  49, 3.33,  0.125, 0.100),
 ('8mm²',    8,     5.6,  61, 2.31,  0.120, 0.097),
 ('14mm²',   14,    7.0,  88, 1.30,  0.113, 0.091),
 ('22mm²',   22,    8.5, 115, 0.824, 0.108, 0.087),
 ('38mm²',   38,   10.5, 162, 0.487, 0.104, 0.083),
 ('60mm²',   60,   13.0, 217, 0.303, 0.100, 0.081),
 ('100mm²', 100,   17.0, 298, 0.180, 0.097, 0.078),
 ('150mm²', 150,   20.0, 395, 0.118, 0.096, 0.077),
 ('200mm²', 200,   23.0, 469, 0.0922, 0.095, 0.076);

-- Conduits: kind (as the screens list it), trade size and inner diameter (mm).
CREATE TABLE conduit (_id INTEGER PRIMARY KEY, title2 TEXT, size TEXT, inner_d REAL);
INSERT INTO conduit (title2, size, inner_d) VALUES
 ('(厚)金屬導線管', '16mm', 16.4), ('(厚)金屬導線管', '22mm', 21.9), ('(厚)金屬導線管', '28mm', 28.3),
 ('(厚)金屬導線管', '36mm', 36.9), ('(厚)金屬導線管', '42mm', 42.8), ('(厚)金屬導線管', '54mm', 54.0),
 ('(厚)金屬導線管', '70mm', 69.6), ('(厚)金屬導線管', '82mm', 82.3), ('(厚)金屬導線管', '92mm', 94.4),
 ('(厚)金屬導線管', '104mm', 106.4),
 ('(薄)金屬導線管', '19mm', 15.9), ('(薄)金屬導線管', '25mm', 22.2), ('(薄)金屬導線管', '31mm', 28.6),
 ('(薄)金屬導線管', '39mm', 35.8), ('(薄)金屬導線管', '51mm', 47.8), ('(薄)金屬導線管', '63mm', 59.6),
 ('(薄)金屬導線管', '75mm', 72.1),
 (' PVC導線管', '16mm', 18.0), (' PVC導線管', '20mm', 22.0), (' PVC導線管', '28mm', 28.0),
 (' PVC導線管', '35mm', 35.0), (' PVC導線管', '41mm', 40.0), (' PVC導線管', '52mm', 51.0),
 (' PVC導線管', '65mm', 67.0), (' PVC導線管', '80mm', 77.0);

-- Share of a conduit's inner area that n wires may fill: 53 % for one, 31 % for two, 40 % for more.
CREATE VIEW fill AS SELECT 1 AS n, 0.53 AS ratio UNION ALL SELECT 2, 0.31
 UNION ALL SELECT n, 0.40 FROM (WITH RECURSIVE k(n) AS (SELECT 3 UNION ALL SELECT n + 1 FROM k WHERE n < 10) SELECT n FROM k);

-- 管徑選用: for a wire size (title1) in a kind of conduit (title2), the smallest conduit (title5)
-- that holds title4 wires.
CREATE TABLE pipe_selection (_id INTEGER PRIMARY KEY, title1 TEXT, title2 TEXT, title3 TEXT, title4 TEXT, title5 TEXT);
INSERT INTO pipe_selection (title1, title2, title3, title4, title5)
 SELECT w.size, k.title2, w.size, f.n || ' 條',
  (SELECT c.size FROM conduit c WHERE c.title2 = k.title2
    AND f.n * w.od * w.od <= f.ratio * c.inner_d * c.inner_d ORDER BY c.inner_d LIMIT 1) AS pipe
 FROM (SELECT title2, MIN(_id) AS k_id FROM conduit GROUP BY title2) k, wire w, fill f
 WHERE pipe IS NOT NULL ORDER BY k.k_id, w._id, f.n;

-- Derating of a wire's free-air ampacity for the number of wires in one conduit, by conduit key.
CREATE TABLE derate (_id INTEGER PRIMARY KEY, pipe TEXT, n_from INTEGER, n_to INTEGER, factor REAL);
INSERT INTO derate (pipe, n_from, n_to, factor)
 SELECT p.pipe, r.n_from, r.n_to, r.factor FROM (SELECT '金屬管' AS pipe UNION ALL SELECT '非金屬管') p,
 (SELECT 1 AS n_from, 3 AS n_to, 0.70 AS factor UNION ALL SELECT 4, 4, 0.63 UNION ALL SELECT 5, 6, 0.56
  UNION ALL SELECT 7, 15, 0.49 UNION ALL SELECT 16, 40, 0.43 UNION ALL SELECT 41, 60, 0.39
  UNION ALL SELECT 61, 999, 0.34) r;

-- Conductor kinds, their insulation rating and ampacity multiple over a PVC wire.
CREATE TABLE cable_kind (_id INTEGER PRIMARY KEY, title2 TEXT, rating TEXT, mult REAL);
INSERT INTO cable_kind (title2, rating, mult) VALUES
 ('PVC電線', '60', 1.0), ('PVC電纜', '60', 1.0), ('XLPE電纜', '90', 1.3), ('FR電纜', '90', 1.3);

-- Copper bus bars: size (mm) and the ampacity of one bar a phase; n bars carry bars_mult times it.
CREATE TABLE busbar (_id INTEGER PRIMARY KEY, size TEXT, amp REAL);
INSERT INTO busbar (size, amp) VALUES ('20x5', 325), ('30x5', 450), ('40x5', 580), ('50x5', 700),
 ('40x10', 880), ('50x10', 1060), ('60x10', 1240), ('80x10', 1600), ('100x10', 1940), ('120x10', 2300);
CREATE TABLE busbar_count (n INTEGER PRIMARY KEY, bars_mult REAL);
INSERT INTO busbar_count VALUES (1, 1.0), (2, 1.7), (3, 2.3), (4, 2.9);

-- 導線載流: size (title1), type (title2), wires in the conduit from title4 to title5, ampacity.
-- A bus bar's title4 is its bars a phase.
CREATE VIEW wire_amp AS
 SELECT w._id * 100 + k._id * 10 + d._id AS _id, w.size AS title1, k.title2, d.n_from || '' AS title4,
  d.n_to || '' AS title5, CAST(ROUND(w.amp_air * k.mult * d.factor) AS INTEGER) AS amp
 FROM wire w, cable_kind k, derate d WHERE d.pipe = '金屬管' AND d.n_to <= 60
 UNION ALL
 SELECT 10000 + b._id * 10 + c.n, b.size, 'CU BUS BAR', c.n || '', '-', CAST(ROUND(b.amp * c.bars_mult) AS INTEGER)
 FROM busbar b, busbar_count c;

-- Ampacity correction for the ambient temperature (title1) by insulation rating.
CREATE TABLE wire_temp (_id INTEGER PRIMARY KEY, title1 TEXT, rating TEXT, factor REAL);
INSERT INTO wire_temp (title1, rating, factor) VALUES
 ('25℃', '60', 1.08), ('30℃', '60', 1.00), ('35℃', '60', 0.91), ('40℃', '60', 0.82), ('45℃', '60', 0.71), ('50℃', '60', 0.58),
 ('25℃', '90', 1.04), ('30℃', '90', 1.00), ('35℃', '90', 0.96), ('40℃', '90', 0.91), ('45℃', '90', 0.87), ('50℃', '90', 0.82);

-- 線路壓降: columns 0-4 _id, series, model, cores, spec; column 5 the DC resistance at 20 °C (Ω/km),
-- column 6 the reactance laid open or in non-metal conduit, column 7 in metal conduit (Ω/km).
CREATE VIEW o_Cable AS
 SELECT k._id * 1000 + c.n * 100 + w._id AS _id, k.title2 || ' 600V' AS title1, c.n || 'C' AS title2,
  c.n AS title3, w.size AS title4, w.r20 AS r, CASE c.n WHEN 1 THEN w.x1 ELSE w.x3 END AS x_nm,
  ROUND(CASE c.n WHEN 1 THEN w.x1 ELSE w.x3 END * 1.25, 4) AS x_m
 FROM cable_kind k, (SELECT 1 AS n UNION ALL SELECT 3) c, wire w
 WHERE k.title2 IN ('PVC電纜', 'XLPE電纜') AND w.area >= 5.5;
-- Wires in conduit: column 5 the AC resistance at 75 °C (Ω/km), columns 6 and 7 as above.
CREATE VIEW c_Cable AS
 SELECT w._id AS _id, 'PVC電線 600V' AS title1, '1C' AS title2, 1 AS title3, w.size AS title4,
  ROUND(w.r20 * 309.5 / 254.5, 4) AS r, w.x1 AS x_nm, ROUND(w.x1 * 1.25, 4) AS x_m
 FROM wire w;

-- 設備計算: kinds (title1), wire types (title2), specs (title3), outer area (mm²) and the ampacity
-- in free air; a bus bar's type is its bars a phase and its amp the bars' rating.
CREATE VIEW device_wire AS
 SELECT k._id * 1000 + c.n * 100 + w._id AS _id, k.title2 AS title1, c.n || 'C' AS title2,
  ROUND(3.1416 / 4 * (CASE WHEN k.title2 = 'PVC電線' THEN w.od ELSE w.od * c.k + 3 END)
   * (CASE WHEN k.title2 = 'PVC電線' THEN w.od ELSE w.od * c.k + 3 END), 1) AS area,
  w.size AS title3, ROUND(w.amp_air * k.mult * c.core_mult) AS amp
 FROM cable_kind k, wire w, (SELECT 1 AS n, 1.0 AS k, 1.0 AS core_mult UNION ALL SELECT 2, 2.0, 0.9
  UNION ALL SELECT 3, 2.16, 0.8 UNION ALL SELECT 4, 2.42, 0.8) c
 WHERE k.title2 != 'FR電纜' AND (k.title2 != 'PVC電線' OR c.n = 1)
 UNION ALL
 SELECT 10000 + c.n * 100 + b._id, 'CU BUS BAR', c.n || 'ψ', 0, b.size, ROUND(b.amp * c.bars_mult)
 FROM busbar b, busbar_count c;

-- Breaker ratings (title1, A) and their frames (title2).
CREATE TABLE breaker (_id INTEGER PRIMARY KEY, title1 TEXT, title2 TEXT);
INSERT INTO breaker (title1, title2)
 SELECT r.a, CASE WHEN r.a <= 100 THEN 'MCCB 100AF' WHEN r.a <= 225 THEN 'MCCB 225AF'
  WHEN r.a <= 400 THEN 'MCCB 400AF' WHEN r.a <= 800 THEN 'MCCB 800AF' WHEN r.a <= 1200 THEN 'MCCB 1200AF'
  ELSE 'ACB ' || r.a || 'AF' END
 FROM (SELECT 15 AS a UNION ALL SELECT 20 UNION ALL SELECT 30 UNION ALL SELECT 40 UNION ALL SELECT 50
  UNION ALL SELECT 60 UNION ALL SELECT 75 UNION ALL SELECT 100 UNION ALL SELECT 125 UNION ALL SELECT 150
  UNION ALL SELECT 175 UNION ALL SELECT 200 UNION ALL SELECT 225 UNION ALL SELECT 250 UNION ALL SELECT 300
  UNION ALL SELECT 350 UNION ALL SELECT 400 UNION ALL SELECT 500 UNION ALL SELECT 600 UNION ALL SELECT 700
  UNION ALL SELECT 800 UNION ALL SELECT 1000 UNION ALL SELECT 1200 UNION ALL SELECT 1600 UNION ALL SELECT 2000
  UNION ALL SELECT 2500 UNION ALL SELECT 3000 UNION ALL SELECT 4000 UNION ALL SELECT 5000 UNION ALL SELECT 6300) r;
INSERT INTO breaker (title1, title2) SELECT title1, 'ELCB ' || title2 FROM breaker WHERE CAST(title1 AS REAL) <= 225;

-- Earth conductors: the largest breaker rating each size serves, and the wire's outer area (mm²).
CREATE TABLE earth (_id INTEGER PRIMARY KEY, max_rating REAL, title2 TEXT, area REAL);
INSERT INTO earth (max_rating, title2, area)
 SELECT e.max_rating, w.size, ROUND(3.1416 / 4 * w.od * w.od, 1) FROM wire w,
 (SELECT 20 AS max_rating, '2.0mm' AS size UNION ALL SELECT 60, '5.5mm²' UNION ALL SELECT 100, '8mm²'
  UNION ALL SELECT 200, '14mm²' UNION ALL SELECT 400, '22mm²' UNION ALL SELECT 600, '38mm²'
  UNION ALL SELECT 1200, '60mm²' UNION ALL SELECT 2000, '100mm²' UNION ALL SELECT 4000, '150mm²'
  UNION ALL SELECT 6300, '200mm²') e WHERE w.size = e.size ORDER BY e.max_rating;
