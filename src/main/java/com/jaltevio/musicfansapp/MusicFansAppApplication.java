/*
 * Starts the Spring Boot application with scheduled tasks and caching turned on, either from main
 * or, through the servlet initializer base class, inside an external servlet container.
 */
package com.jaltevio.musicfansapp;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

@SpringBootApplication
@EnableScheduling
@EnableCaching
public class MusicFansAppApplication extends SpringBootServletInitializer {

    public static void main(String[] args) {
        SpringApplication.run(MusicFansAppApplication.class, args);
    }

    /**
     * A single BCrypt encoder registered as a bean; AuthController injects it to hash a changed
     * password before saving.
     */
    @Bean
    public BCryptPasswordEncoder getPasswordEncoder(){
        return new BCryptPasswordEncoder();
    }
}
