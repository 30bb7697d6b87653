/*
 * Checks the scheduled notice job by calling it directly instead of waiting for its schedule. The
 * fan likes events 1, 7 and 8 days ahead. After the job runs, the fan's mails must be exactly the
 * registration confirmation and notices for the events 1 and 7 days ahead, with none for the event
 * 8 days ahead.
 */
package com.jaltevio.musicfansapp;

import static org.assertj.core.api.Assertions.assertThat;

import com.jaltevio.musicfansapp.entity.City;
import com.jaltevio.musicfansapp.entity.Event;
import com.jaltevio.musicfansapp.service.ApiService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;

class NoticeTest extends IntegrationTest {

    @Autowired
    private ApiService apiService;

    @Test
    void theDailyJobMailsAboutEventsTomorrowAndInExactlySevenDays() throws Exception {
        City city = loadCities().get(0);
        MockHttpSession fan = register("fan@example.cz", true);
        for (int daysAhead : new int[] {1, 7, 8}) {
            Event event = event("in " + daysAhead, daysAhead);
            // Each event gets the first imported city before it is saved, because like needs an
            // event id.
            event.setCity(city);
            eventRepository.save(event);
            like(fan, event);
        }

        apiService.sendNotice();

        // containsExactlyInAnyOrder also fails if any extra mail arrives, such as a notice for the
        // event 8 days ahead.
        assertThat(mailSubjects("fan@example.cz")).containsExactlyInAnyOrder("Potvrzení registrace",
                "Upozornění na událost - in 1", "Upozornění na událost - in 7");
    }
}
