/*
 * Tests what organizers can do: ranked recommendations from POST /api/recommend/organizer/events,
 * and creating, updating and deleting their own events. The organizer helper registers an
 * organizer and sets a profile around a point 30 km wide with price 500. filter builds the request
 * body from the priority, that price and a date 60 days ahead. Fans are set up through fanProfile,
 * and events are saved directly, some of them tied to an organizer through ownEvent.
 */
package com.jaltevio.musicfansapp;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jaltevio.musicfansapp.entity.Event;
import com.jaltevio.musicfansapp.entity.Genre;
import com.jaltevio.musicfansapp.entity.Interpret;
import com.jaltevio.musicfansapp.repository.OrganizerRepository;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpSession;

class OrganizerControllerTest extends IntegrationTest {

    private static final String RECOMMEND = "/api/recommend/organizer/events";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86_400_000L;

    @Autowired
    private OrganizerRepository organizerRepository;

    /** The date asked about, 60 days ahead. */
    private final long date = System.currentTimeMillis() + 60 * DAY;

    /** An organizer in Pardubice looking 30 km around, one week either side, price 500. */
    private MockHttpSession organizer(String email) throws Exception {
        MockHttpSession organizer = register(email, false);
        // There is no explicit check that the profile took effect except the echoed maxPrice of
        // 500, which is the price the recommendations are asked for.
        send(organizer, HttpMethod.POST, "/api/account", Map.of("name", "Petr", "surname", "Kovář", "recommendRadius", 30,
                "maxPrice", 500, "nextWeekCount", 4, "weekRange", 1, "ownCoords", Map.of("latitude", 50.03, "longitude", 15.78)))
                .andExpect(status().isOk()).andExpect(jsonPath("$.maxPrice").value(500));
        return organizer;
    }

    /** Saves the event as one of the first organizer's. */
    private Event ownEvent(Event event) {
        // Takes the first organizer row, so it must be called before a second organizer registers.
        // In both tests that use it, the "other" organizer is only registered afterwards.
        event.setOrganizer(organizerRepository.findAll().get(0));
        return eventRepository.save(event);
    }

    private Map<String, Object> filter(int priority) {
        // recommendedDate is sent as epoch milliseconds.
        return Map.of("recommendedPriority", priority, "recommendedPrice", 500, "recommendedDate", date);
    }

    @Test
    void byGenreOnlyTheGenresAboveTheAverageOfFansWhoCanPayAreRecommended() throws Exception {
        Genre rock = genre("rock");
        Genre pop = genre("pop");
        fanProfile(register("fan1@example.cz", true), 800, Set.of(rock, pop), Set.of());
        fanProfile(register("fan2@example.cz", true), 800, Set.of(rock), Set.of());
        // With the asked price of 500, this fan's maximum of 400 is too low. Only fan1 and fan2
        // count: rock has two of them and pop one, and only rock is expected back, with 2 possible
        // fans.
        fanProfile(register("poor@example.cz", true), 400, Set.of(pop), Set.of());
        MockHttpSession organizer = organizer("org@example.cz");

        send(organizer, HttpMethod.POST, RECOMMEND, filter(1)).andExpect(status().isOk())
                .andExpect(jsonPath("$[*].genres[0].genreType").value(contains("rock")))
                .andExpect(jsonPath("$[0].possibleFanCount").value(2))
                .andExpect(jsonPath("$[0].minPrice").value(500));
    }

    @Test
    void byInterpretTiedCandidatesStayAndTheOneNotPlayingNearbyRanksFirst() throws Exception {
        Genre rock = genre("rock");
        Interpret played = interpret("Played", rock, true);
        Interpret fresh = interpret("Fresh", rock, true);
        fanProfile(register("fan1@example.cz", true), 800, Set.of(rock), Set.of(played, fresh));
        fanProfile(register("fan2@example.cz", true), 800, Set.of(rock), Set.of(played, fresh));
        MockHttpSession organizer = organizer("org@example.cz");
        // Both fans list both interprets, so the two candidates tie and both must be returned.
        send(organizer, HttpMethod.POST, RECOMMEND, filter(2)).andExpect(jsonPath("$.length()").value(2));

        Event nearby = event("nearby", 0, played);
        // The start date is moved to two days after the asked date, inside the organizer's
        // one-week range. daysAhead 0 only fills in the other fields.
        nearby.setStartDate(new Date(date + 2 * DAY));
        eventRepository.save(nearby);
        send(organizer, HttpMethod.POST, RECOMMEND, filter(2)).andExpect(status().isOk())
                .andExpect(jsonPath("$[*].interprets[0].interpretName").value(contains("Fresh", "Played")))
                .andExpect(jsonPath("$[*].priority").value(contains(1.2, 0.2)));
    }

    @Test
    void noFansNearbyIsNotFound() throws Exception {
        // Without any fan profiles, a 404 is expected rather than an empty list.
        send(organizer("org@example.cz"), HttpMethod.POST, RECOMMEND, filter(1)).andExpect(status().isNotFound());
    }

    @Test
    void anEventGetsTheNearestCityOrderedPricesAndTheGenresOfItsInterprets() throws Exception {
        loadCities();
        Interpret band = interpret("Rockers", genre("rock"), true);
        MockHttpSession organizer = organizer("org@example.cz");
        // The map is copied into a HashMap because a Map.of map cannot be changed, and the event
        // name is replaced below. minPrice 500 and maxPrice 300 are sent deliberately in the wrong
        // order. No genres are sent.
        Map<String, Object> event = new HashMap<>(Map.of("eventName", "Koncert", "startDate", "2030-06-01T18:00:00",
                "minPrice", 500, "maxPrice", 300, "openAir", true, "dayCount", 1, "interprets", Set.of(band),
                "ownCoords", Map.of("latitude", 50.066, "longitude", 15.984)));

        send(organizer, HttpMethod.POST, "/api/event", event).andExpect(status().isOk())
                .andExpect(jsonPath("$.city.cityName").value("Holice"))
                .andExpect(jsonPath("$.minPrice").value(300)).andExpect(jsonPath("$.maxPrice").value(500))
                .andExpect(jsonPath("$.genres[0].genreType").value("rock"));
        // a second event with the same interpret
        event.put("eventName", "Druhý koncert");
        send(organizer, HttpMethod.POST, "/api/event", event).andExpect(status().isOk());
        // Both events must be listed for the organizer, so reusing an interpret does not block a
        // second event.
        send(organizer, HttpMethod.GET, "/api/events", null).andExpect(jsonPath("$.length()").value(2));
    }

    @Test
    void anEventIsUpdatedByItsOrganizerOnly() throws Exception {
        MockHttpSession organizer = organizer("org@example.cz");
        Event event = ownEvent(event("Koncert", 10, interpret("Rockers", genre("rock"), true)));
        event.setEventName("Změněno");
        // The event was saved with prices 300 to 400. A minimum of 900 is now above the maximum,
        // so the owner's update below is expected to come back as 400 to 900.
        event.setMinPrice(900);

        // Another organizer's PUT must give 404 and leave the stored name unchanged.
        send(organizer("other@example.cz"), HttpMethod.PUT, "/api/event", event).andExpect(status().isNotFound());
        assertThat(eventRepository.findById(event.getIdEvent()).get().getEventName()).isEqualTo("Koncert");
        send(organizer, HttpMethod.PUT, "/api/event", event).andExpect(status().isOk())
                .andExpect(jsonPath("$.minPrice").value(400)).andExpect(jsonPath("$.maxPrice").value(900));
        assertThat(eventRepository.findById(event.getIdEvent()).get().getEventName()).isEqualTo("Změněno");
    }

    @Test
    void deletingAnEventOfItsOrganizerRemovesTheFansRowsAndMailsThem() throws Exception {
        MockHttpSession organizer = organizer("org@example.cz");
        MockHttpSession fan = register("fan@example.cz", true);
        // The event has no interprets. The fan's like creates a recommended_event row that the
        // delete must remove.
        Event event = ownEvent(event("Koncert", 10));
        like(fan, event);
        Map<String, Object> onlyId = Map.of("idEvent", event.getIdEvent());

        send(organizer("other@example.cz"), HttpMethod.DELETE, "/api/event", onlyId).andExpect(status().isNotFound());
        // A fan's DELETE also gives 404, and the event must still exist afterwards.
        send(fan, HttpMethod.DELETE, "/api/event", onlyId).andExpect(status().isNotFound());
        assertThat(eventRepository.count()).isOne();
        send(organizer, HttpMethod.DELETE, "/api/event", onlyId).andExpect(status().isOk());
        assertThat(eventRepository.count()).isZero();
        assertThat(jdbc.queryForObject("SELECT count(*) FROM recommended_event", Integer.class)).isZero();
        assertThat(mailSubjects("fan@example.cz")).contains("Zrušení události");
        // The cancellation mail must be the last mail the fan received and must name the event.
        assertThat(lastMail("fan@example.cz")).contains("událost Koncert,");
    }
}
