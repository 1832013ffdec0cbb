-- Rows of a new database for the well tables: the lithology dictionary that the sample and interval
-- lithology dialogs and panels choose from (nothing in the program adds to it). Main lithologies
-- are composition code N (drawn as intervals), qualifiers S (symbols placed in an interval);
-- background colour as RGB, grain size as a class from 1 (clay) to 4 (gravel).
INSERT INTO LITHDESC (abr, descr, cmp, qual, back_colour, grain_size, sort_order) VALUES
    ('SST', 'Sandstone', 'N', FALSE, 0xFFFF00, 3, 1),
    ('SLST', 'Siltstone', 'N', FALSE, 0xD2D28C, 2, 2),
    ('SH', 'Shale', 'N', FALSE, 0x808080, 1, 3),
    ('CLST', 'Claystone', 'N', FALSE, 0xA0A0A0, 1, 4),
    ('LST', 'Limestone', 'N', FALSE, 0x80C0FF, 2, 5),
    ('DOL', 'Dolomite', 'N', FALSE, 0xC080FF, 2, 6),
    ('MRL', 'Marl', 'N', FALSE, 0x80C0A0, 1, 7),
    ('CHK', 'Chalk', 'N', FALSE, 0xF0F0E0, 1, 8),
    ('COAL', 'Coal', 'N', FALSE, 0x404040, 1, 9),
    ('ANHY', 'Anhydrite', 'N', FALSE, 0xFF80FF, 2, 10),
    ('HAL', 'Halite', 'N', FALSE, 0xC0FFFF, 2, 11),
    ('CGL', 'Conglomerate', 'N', FALSE, 0xFFA040, 4, 12),
    ('GLAUC', 'Glauconitic', 'S', TRUE, 0x00A000, 0, 13),
    ('CALC', 'Calcareous', 'S', TRUE, 0x80C0FF, 0, 14),
    ('CARB', 'Carbonaceous', 'S', TRUE, 0x404040, 0, 15),
    ('PYR', 'Pyritic', 'S', TRUE, 0xC0A000, 0, 16);
