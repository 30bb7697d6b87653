package com.jaltevio.musicfansapp;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

    protected static final String PASSWORD = "Heslo123";

    @RegisterExtension
    protected static GreenMailExtension greenMail = new GreenMailExtension(new ServerSetup(3026, "127.0.0.1", "smtp"));

    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected JdbcTemplate jdbc;
    @Autowired
    protected ObjectMapper json;
    @Autowired
    private CacheManager cacheManager;

    @BeforeEach
    void emptyDatabase() {
        jdbc.batchUpdate("SET FOREIGN_KEY_CHECKS=0", "DELETE FROM recommended_event", "DELETE FROM event_genre",
                "DELETE FROM event_interpret", "DELETE FROM event", "DELETE FROM fan_genre", "DELETE FROM fan_interpret",
                "DELETE FROM account", "DELETE FROM fan", "DELETE FROM organizer", "DELETE FROM interpret",
                "DELETE FROM genre", "DELETE FROM city", "DELETE FROM coords", "SET FOREIGN_KEY_CHECKS=1",
                "UPDATE configuration SET priority_price=1, priority_day_to_concert=1, priority_open_air=1, priority_day_count=1,"
                        + " priority_interprets=2, priority_genre=1.5, priority_genre_interpret_equals=1, priority_day_difference=0.1");
        cacheManager.getCacheNames().forEach(name -> cacheManager.getCache(name).clear());
    }

    /** Registers a fan or an organizer through POST /register and logs in. */
    protected MockHttpSession register(String email, boolean fan) throws Exception {
        send(null, HttpMethod.POST, "/register", Map.of("email", email, "name", "Jan", "surname", "Novák",
                "password", PASSWORD, "fan", fan)).andExpect(status().isOk());
        return login(email, PASSWORD);
    }

    /** The only way to an admin is the database, as the README says. */
    protected MockHttpSession admin(String email) throws Exception {
        register(email, true);
        jdbc.update("UPDATE account SET id_role = (SELECT id_role FROM app_role WHERE role_name = 'ROLE_ADMIN') WHERE email = ?", email);
        return login(email, PASSWORD);
    }

    protected MockHttpSession login(String email, String password) throws Exception {
        return (MockHttpSession) mvc.perform(formLogin("/login").user(email).password(password))
                .andExpect(status().isOk()).andReturn().getRequest().getSession(false);
    }

    /** Sends the body as JSON; a null session calls as a visitor who is not logged in. */
    protected ResultActions send(MockHttpSession session, HttpMethod method, String url, Object body) throws Exception {
        MockHttpServletRequestBuilder request = request(method, url);
        if (session != null) {
            request.session(session);
        }
        if (body != null) {
            request.contentType(MediaType.APPLICATION_JSON).content(json.writeValueAsString(body));
        }
        return mvc.perform(request);
    }

    protected <T> T read(ResultActions result, Class<T> type) throws Exception {
        return json.readValue(result.andReturn().getResponse().getContentAsString(), type);
    }

    /** Subjects of the mails that reached the address. */
    protected List<String> mailSubjects(String email) throws Exception {
        List<String> subjects = new ArrayList<>();
        for (MimeMessage message : greenMail.getReceivedMessagesForDomain(email)) {
            subjects.add(message.getSubject());
        }
        return subjects;
    }

    /** Decoded text of the last mail that reached the address. */
    protected String lastMail(String email) throws Exception {
        MimeMessage[] messages = greenMail.getReceivedMessagesForDomain(email);
        return (String) messages[messages.length - 1].getContent();
    }
}
