package com.jaltevio.musicfansapp;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class ApiControllerTest extends IntegrationTest {

    @Test
    void accountShowsTheAdminFanOrOrganizerViewWithoutSecrets() throws Exception {
        send(admin("admin@example.cz"), HttpMethod.GET, "/api/account", null).andExpect(status().isOk())
                .andExpect(jsonPath("$.role").value("ROLE_ADMIN")).andExpect(jsonPath("$.password").doesNotExist());
        send(register("fan@example.cz", true), HttpMethod.GET, "/api/account", null).andExpect(status().isOk())
                .andExpect(jsonPath("$.genres").isArray()).andExpect(jsonPath("$.password").doesNotExist());
        send(register("org@example.cz", false), HttpMethod.GET, "/api/account", null).andExpect(status().isOk())
                .andExpect(jsonPath("$.weekRange").hasJsonPath()).andExpect(jsonPath("$.genres").doesNotExist());
    }
}
