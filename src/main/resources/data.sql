CREATE OR REPLACE FUNCTION distance(lat1 DOUBLE, lon1 DOUBLE, lat2 DOUBLE, lon2 DOUBLE) RETURNS DOUBLE DETERMINISTIC
RETURN 6371 * 2 * ASIN(SQRT(POWER(SIN(RADIANS(lat2 - lat1) / 2), 2)
    + COS(RADIANS(lat1)) * COS(RADIANS(lat2)) * POWER(SIN(RADIANS(lon2 - lon1) / 2), 2)));

INSERT IGNORE INTO app_role (id_role, role_name) VALUES (1, 'ROLE_ADMIN'), (2, 'ROLE_FAN'), (3, 'ROLE_ORGANIZER');

-- id 1 is default.configuration.id
INSERT IGNORE INTO configuration (id_configuration, priority_price, priority_day_to_concert, priority_open_air,
    priority_day_count, priority_interprets, priority_genre, priority_genre_interpret_equals, priority_day_difference)
VALUES (1, 1.0, 1.0, 1.0, 1.0, 2.0, 1.5, 1.0, 0.1);
