package com.jaltevio.musicfansapp;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpSession;

class AuthControllerTest extends IntegrationTest {

    @Test
    void loginKeepsTheSessionAndABadPasswordEndsAt401() throws Exception {
        MockHttpSession session = register("fan@example.cz", true);
        send(session, HttpMethod.GET, "/api/account", null).andExpect(status().isOk())
                .andExpect(jsonPath("$.email").value("fan@example.cz"));

        MockHttpSession failed = (MockHttpSession) mvc.perform(formLogin("/login").user("fan@example.cz").password("bad"))
                .andExpect(redirectedUrl("/login")).andReturn().getRequest().getSession(false);
        mvc.perform(get("/login").session(failed)).andExpect(status().isUnauthorized());
    }

    @Test
    void registerMailsAConfirmationAndRefusesTheSameEmailAgain() throws Exception {
        register("fan@example.cz", true);
        assertThat(mailSubjects("fan@example.cz")).containsExactly("Potvrzení registrace");
        send(null, HttpMethod.POST, "/register", Map.of("email", "fan@example.cz", "name", "Petr", "surname", "Kovář",
                "password", PASSWORD, "fan", false)).andExpect(status().isBadRequest());
    }
}
