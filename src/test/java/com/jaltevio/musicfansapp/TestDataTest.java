/*
 * Checks the GET /test/createTestData generator, called as a visitor, after cities and three
 * genres are in place. The database is emptied before each test, so the counts below come only
 * from the generated data: 4 fan accounts and 2 organizer accounts, each linked to its profile
 * row, and 5 events. The 12 fan_genre rows are 4 fans × 3 genres.
 */
package com.jaltevio.musicfansapp;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class TestDataTest extends IntegrationTest {

    @Test
    void testDataMakesFansSharingGenresOrganizersAndTheirEvents() throws Exception {
        // Cities and genres are loaded first because the generator builds its accounts and events
        // from whatever exists in those tables.
        loadCities();
        genre("rock");
        genre("pop");
        genre("jazz");

        send(null, HttpMethod.GET, "/test/createTestData?testAccountsCount=4&testInterpretsCount=3"
                + "&testOrganizerCount=2&testEventsCount=5", null).andExpect(status().isOk());

        assertThat(jdbc.queryForObject("SELECT count(*) FROM account WHERE is_fan AND id_fan IS NOT NULL", Integer.class)).isEqualTo(4);
        assertThat(jdbc.queryForObject("SELECT count(*) FROM account WHERE NOT is_fan AND id_organizer IS NOT NULL", Integer.class)).isEqualTo(2);
        // each of the 4 fans gets all 3 genres
        assertThat(jdbc.queryForObject("SELECT count(*) FROM fan_genre", Integer.class)).isEqualTo(12);
        assertThat(eventRepository.count()).isEqualTo(5);
    }
}
