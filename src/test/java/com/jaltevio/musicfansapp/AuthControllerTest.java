/*
 * Integration tests of login, registration and the two password flows. They check the form login
 * that WebSecurityConfig sets up, the mail sent on registration, the reset link with its token,
 * the rules the token must meet, and a change made by a logged-in user. Tokens are read straight
 * from the account table with JDBC.
 */
package com.jaltevio.musicfansapp;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

class AuthControllerTest extends IntegrationTest {

    @Test
    void loginKeepsTheSessionAndABadPasswordEndsAt401() throws Exception {
        MockHttpSession session = register("fan@example.cz", true);
        // The session returned by register is already logged in, so the account call returns that
        // fan.
        send(session, HttpMethod.GET, "/api/account", null).andExpect(status().isOk())
                .andExpect(jsonPath("$.email").value("fan@example.cz"));

        // A wrong password redirects to /login. The session then carries the failure, which makes
        // GET /login answer 401.
        MockHttpSession failed = (MockHttpSession) mvc.perform(formLogin("/login").user("fan@example.cz").password("bad"))
                .andExpect(redirectedUrl("/login")).andReturn().getRequest().getSession(false);
        mvc.perform(get("/login").session(failed)).andExpect(status().isUnauthorized());
    }

    @Test
    void registerMailsAConfirmationAndRefusesTheSameEmailAgain() throws Exception {
        register("fan@example.cz", true);
        assertThat(mailSubjects("fan@example.cz")).containsExactly("Potvrzení registrace");
        // Registering the same e-mail again, this time as an organizer, is refused with 400.
        send(null, HttpMethod.POST, "/register", Map.of("email", "fan@example.cz", "name", "Petr", "surname", "Kovář",
                "password", PASSWORD, "fan", false)).andExpect(status().isBadRequest());
    }

    @Test
    void aPasswordResetMailsALinkWithTheToken() throws Exception {
        register("fan@example.cz", true);
        // the back end is called under its own name; the link points at the front end's host
        mvc.perform(post("/resetPassword").header(HttpHeaders.HOST, "api.musicfans.local").contentType(MediaType.TEXT_PLAIN)
                .content("fan@example.cz")).andExpect(status().isAccepted());
        // queryForObject needs exactly one row, so this relies on the fan being the only account.
        String token = jdbc.queryForObject("SELECT password_reset_token FROM account", String.class);
        assertThat(lastMail("fan@example.cz")).contains("http://localhost:3000/newPassword?email=fan%40example.cz&token=" + token);
        // An e-mail with no account gets 404.
        mvc.perform(post("/resetPassword").contentType(MediaType.TEXT_PLAIN).content("nobody@example.cz"))
                .andExpect(status().isNotFound());
    }

    @Test
    void aNewPasswordNeedsTheRightTokenOnceBeforeItExpires() throws Exception {
        register("fan@example.cz", true);
        // The reset answer is not checked here; only the token it stores is needed.
        mvc.perform(post("/resetPassword").contentType(MediaType.TEXT_PLAIN).content("fan@example.cz"));
        String token = jdbc.queryForObject("SELECT password_reset_token FROM account", String.class);

        // An unknown e-mail gives 404 and a wrong token gives 401. The right token sets the
        // password, and login then accepts it.
        send(null, HttpMethod.POST, "/newPassword", Map.of("email", "nobody@example.cz", "token", token, "password", "Nove123"))
                .andExpect(status().isNotFound());
        send(null, HttpMethod.POST, "/newPassword", Map.of("email", "fan@example.cz", "token", "wrong", "password", "Nove123"))
                .andExpect(status().isUnauthorized());
        send(null, HttpMethod.POST, "/newPassword", Map.of("email", "fan@example.cz", "token", token, "password", "Nove123"))
                .andExpect(status().isOk());
        login("fan@example.cz", "Nove123");
        // The same token used a second time is refused, so a token works only once.
        send(null, HttpMethod.POST, "/newPassword", Map.of("email", "fan@example.cz", "token", token, "password", "Jine123"))
                .andExpect(status().isUnauthorized());

        mvc.perform(post("/resetPassword").contentType(MediaType.TEXT_PLAIN).content("fan@example.cz"));
        token = jdbc.queryForObject("SELECT password_reset_token FROM account", String.class);
        // Moves the expiry of the fresh token a minute into the past, so the otherwise right token
        // is refused.
        jdbc.update("UPDATE account SET token_expired_date = NOW() - INTERVAL 1 MINUTE");
        send(null, HttpMethod.POST, "/newPassword", Map.of("email", "fan@example.cz", "token", token, "password", "Jine123"))
                .andExpect(status().isUnauthorized());
    }

    @Test
    void aLoggedInUserChangesThePassword() throws Exception {
        MockHttpSession session = register("fan@example.cz", true);
        // A logged-in session changes its password without any token, and login accepts the new
        // one.
        send(session, HttpMethod.POST, "/changePassword", Map.of("password", "Nove123")).andExpect(status().isOk());
        login("fan@example.cz", "Nove123");
    }
}
