/*
 * Base class for Spring Boot integration tests that drive the application over MockMvc and catch
 * its outgoing mail in a GreenMail server. Before each test, emptyDatabase wipes the data tables,
 * resets the weights in the configuration row and clears every cache, so each test sees only what
 * it creates. register, admin and login go through the real HTTP login and return a
 * MockHttpSession, which subclasses pass to send and the endpoint helpers. genre, interpret and
 * loadCities write straight to the database through the repositories and the import service, while
 * event only builds an unsaved entity. mailSubjects and lastMail read what the GreenMail server
 * received.
 */
package com.jaltevio.musicfansapp;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;
import com.jaltevio.musicfansapp.datautils.CityFiller;
import com.jaltevio.musicfansapp.datautils.DataUtilsService;
import com.jaltevio.musicfansapp.entity.City;
import com.jaltevio.musicfansapp.entity.Coords;
import com.jaltevio.musicfansapp.entity.Event;
import com.jaltevio.musicfansapp.entity.Genre;
import com.jaltevio.musicfansapp.entity.Interpret;
import com.jaltevio.musicfansapp.repository.EventRepository;
import com.jaltevio.musicfansapp.repository.GenreRepository;
import com.jaltevio.musicfansapp.repository.InterpretRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cache.CacheManager;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Runs the whole program against the MariaDB database musicfans_test and a GreenMail SMTP server;
 * every test starts from empty tables (roles and the default weights stay) and empty caches.
 */
@SpringBootTest(properties = {
        "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/musicfans_test?createDatabaseIfNotExist=true",
        "spring.mail.port=3026"})
@AutoConfigureMockMvc
public abstract class IntegrationTest {

    // Shared by every account the helpers create, so register and admin can log in again without
    // the caller passing a password.
    protected static final String PASSWORD = "Heslo123";

    // The port must match spring.mail.port in the @SpringBootTest properties, or the application's
    // mail would not reach this server.
    private static final ServerSetup SMTP = new ServerSetup(3026, "127.0.0.1", "smtp");
    static {
        // the 2 s default was once too short for a start on a busy machine
        SMTP.setServerStartupTimeout(10000);
    }

    // Static, as JUnit 5 requires for a class-level @RegisterExtension field, so one GreenMail
    // setup serves every test class that extends this one.
    @RegisterExtension
    protected static GreenMailExtension greenMail = new GreenMailExtension(SMTP);

    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected JdbcTemplate jdbc;
    @Autowired
    protected ObjectMapper json;
    @Autowired
    private CacheManager cacheManager;
    @Autowired
    protected GenreRepository genreRepository;
    @Autowired
    protected InterpretRepository interpretRepository;
    @Autowired
    protected EventRepository eventRepository;
    @Autowired
    private DataUtilsService dataUtilsService;

    @BeforeEach
    void emptyDatabase() {
        // All the statements go to JdbcTemplate as one batch on one connection, so the
        // session-level FOREIGN_KEY_CHECKS=0 covers every DELETE and the tables can be emptied in
        // any order. The app_role and configuration rows are kept, and the configuration weights
        // are set to fixed values so that ranking results do not depend on what an earlier test
        // changed.
        jdbc.batchUpdate("SET FOREIGN_KEY_CHECKS=0", "DELETE FROM recommended_event", "DELETE FROM event_genre",
                "DELETE FROM event_interpret", "DELETE FROM event", "DELETE FROM fan_genre", "DELETE FROM fan_interpret",
                "DELETE FROM account", "DELETE FROM fan", "DELETE FROM organizer", "DELETE FROM interpret",
                "DELETE FROM genre", "DELETE FROM city", "DELETE FROM coords", "SET FOREIGN_KEY_CHECKS=1",
                "UPDATE configuration SET priority_price=1, priority_day_to_concert=1, priority_open_air=1, priority_day_count=1,"
                        + " priority_interprets=2, priority_genre=1.5, priority_genre_interpret_equals=1, priority_day_difference=0.1");
        // Without this, results cached by an earlier test could be served for data that has just
        // been deleted.
        cacheManager.getCacheNames().forEach(name -> cacheManager.getCache(name).clear());
    }

    /** Registers a fan or an organizer through POST /register and logs in. */
    protected MockHttpSession register(String email, boolean fan) throws Exception {
        // A null session sends this as a visitor who is not logged in. The fan flag decides
        // whether a fan or an organizer account is created, and any status other than 200 fails
        // the test before login is attempted.
        send(null, HttpMethod.POST, "/register", Map.of("email", email, "name", "Jan", "surname", "Novák",
                "password", PASSWORD, "fan", fan)).andExpect(status().isOk());
        return login(email, PASSWORD);
    }

    /** The only way to an admin is the database, as the README says. */
    protected MockHttpSession admin(String email) throws Exception {
        register(email, true);
        // The subselect turns the role name into its id. The session that register returned was
        // authenticated before this change, so a fresh login is needed for the session to carry
        // the admin role.
        jdbc.update("UPDATE account SET id_role = (SELECT id_role FROM app_role WHERE role_name = 'ROLE_ADMIN') WHERE email = ?", email);
        return login(email, PASSWORD);
    }

    protected MockHttpSession login(String email, String password) throws Exception {
        // formLogin posts the credentials to /login, and the test expects 200 rather than a
        // redirect. getSession(false) returns the session that the login created without making a
        // new one. The cast holds because MockMvc only hands out mock sessions.
        return (MockHttpSession) mvc.perform(formLogin("/login").user(email).password(password))
                .andExpect(status().isOk()).andReturn().getRequest().getSession(false);
    }

    /** Sends the body as JSON; a null session calls as a visitor who is not logged in. */
    protected ResultActions send(MockHttpSession session, HttpMethod method, String url, Object body) throws Exception {
        // Builds the request for any HTTP method, so GET, POST, PUT and DELETE calls all go
        // through this one helper.
        MockHttpServletRequestBuilder request = request(method, url);
        if (session != null) {
            request.session(session);
        }
        if (body != null) {
            // The body is serialized with the application's own ObjectMapper bean, so maps and
            // entities reach the controllers in the shape they parse.
            request.contentType(MediaType.APPLICATION_JSON).content(json.writeValueAsString(body));
        }
        return mvc.perform(request);
    }

    protected <T> T read(ResultActions result, Class<T> type) throws Exception {
        // Reads the whole response body as a string and maps it onto the given type.
        return json.readValue(result.andReturn().getResponse().getContentAsString(), type);
    }

    protected Genre genre(String type) {
        Genre genre = new Genre();
        genre.setGenreType(type);
        // Saved directly through the repository, bypassing any endpoint. The returned entity
        // carries its generated id, so it can be referenced in later request bodies.
        return genreRepository.save(genre);
    }

    protected Interpret interpret(String name, Genre genre, boolean confirmed) {
        Interpret interpret = new Interpret();
        interpret.setInterpretName(name);
        interpret.setCity("Pardubice");
        interpret.setGenre(genre);
        // The confirmed flag lets a test create interprets that have or have not been confirmed by
        // an admin.
        interpret.setAdminConfirmed(confirmed);
        return interpretRepository.save(interpret);
    }

    /** An unsaved open-air one-day event in Pardubice, prices 300 to 400, at noon daysAhead days from today. */
    protected Event event(String name, int daysAhead, Interpret... interprets) {
        Calendar calendar = Calendar.getInstance();
        // Only the hour is set, so minutes and seconds come from the current time. For example, a
        // call at 09:41 with daysAhead 7 gives 12:41 seven days later.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.add(Calendar.DATE, daysAhead);
        Coords coords = new Coords();
        coords.setLatitude(50.0343);
        coords.setLongitude(15.7812);
        Event event = new Event();
        event.setEventName(name);
        event.setStartDate(calendar.getTime());
        event.setMinPrice(300);
        event.setMaxPrice(400);
        event.setOpenAir(true);
        event.setDayCount(1);
        event.setOwnCoords(coords);
        // Set.of rejects duplicate interprets with an exception. With no interprets, the event
        // gets empty interpret and genre sets.
        event.setInterprets(Set.of(interprets));
        // Genres are collected from the interprets, so two interprets of the same genre give that
        // genre once.
        event.setGenres(Arrays.stream(interprets).map(Interpret::getGenre).collect(Collectors.toSet()));
        return event;
    }

    /** The cities of files/cities.csv, as POST /api/admin/loadCities stores them. */
    protected List<City> loadCities() throws Exception {
        // Reads the CSV and stores the cities through the service, without an HTTP call or an
        // admin session. Callers rely on the returned list, for example by taking its first city.
        return dataUtilsService.importCities(new CityFiller().readCSV());
    }

    /** The fan likes the event through POST /api/recommend/fan/liked. */
    protected ResultActions like(MockHttpSession fan, Event event) throws Exception {
        // The body refers to the event only by id, so the event must already be saved.
        return send(fan, HttpMethod.POST, "/api/recommend/fan/liked",
                Map.of("event", Map.of("idEvent", event.getIdEvent()), "liked", true, "priority", 1.0));
    }

    /** Sets a fan's profile through POST /api/account; the fan lives in Pardubice. */
    protected void fanProfile(MockHttpSession fan, int maxPrice, Set<Genre> genres, Set<Interpret> interprets) throws Exception {
        // Map.of takes at most ten key-value pairs, and this map already has ten. Adding another
        // field needs Map.ofEntries instead.
        send(fan, HttpMethod.POST, "/api/account", Map.of("name", "Jan", "surname", "Novák", "recommendRadius", 30,
                "maxPrice", maxPrice, "dayToConcert", 10, "dayCount", 2, "openAir", true, "genres", genres,
                "interprets", interprets, "ownCoords", Map.of("latitude", 50.04, "longitude", 15.78)))
                .andExpect(status().isOk());
    }

    /** Subjects of the mails that reached the address. */
    protected List<String> mailSubjects(String email) throws Exception {
        List<String> subjects = new ArrayList<>();
        // Collects the subject of every mail GreenMail received for the address, in the order the
        // server returns them.
        for (MimeMessage message : greenMail.getReceivedMessagesForDomain(email)) {
            subjects.add(message.getSubject());
        }
        return subjects;
    }

    /** Decoded text of the last mail that reached the address. */
    protected String lastMail(String email) throws Exception {
        MimeMessage[] messages = greenMail.getReceivedMessagesForDomain(email);
        // Throws if no mail arrived, because the index becomes -1. The cast only works when that
        // mail is plain text in a single part.
        return (String) messages[messages.length - 1].getContent();
    }
}
