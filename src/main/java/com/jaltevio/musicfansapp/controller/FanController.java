/*
 * Serves a logged-in fan's requests: listing recommended events, recording a liked event, and
 * switching notices for an event on or off. Each handler first asks SecurityService for the
 * authenticated Account and answers 403 with a Czech message when there is none. Only then does it
 * hand the work to RecommendService or FanService and turn their result into a status code and
 * body.
 */
package com.jaltevio.musicfansapp.controller;

import com.jaltevio.musicfansapp.entity.Account;
import com.jaltevio.musicfansapp.entity.Event;
import com.jaltevio.musicfansapp.entity.RecommendedEvent;
import com.jaltevio.musicfansapp.service.FanService;
import com.jaltevio.musicfansapp.service.RecommendService;
import com.jaltevio.musicfansapp.service.SecurityService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api")
public class FanController {

    @Autowired
    private SecurityService securityService;

    @Autowired
    private RecommendService recommendService;

    @Autowired
    private FanService fanService;

    /**
     * Metoda pro vraceni doporucenych akci pro fanousky
     *
     * @return
     */
    @GetMapping("/recommend/fan/events")
    public ResponseEntity<Object> getEventInDistance() {

        final Account account = this.securityService.getAuthenticatedUser();
        if (account != null) {

            // A fan profile is required before recommendations are computed; without it the
            // request ends with 409 and the recommend service is never called.
            if (account.getAcountFan() == null) {
                return ResponseEntity.status(HttpStatus.CONFLICT).body("Pro vstup k usálostem je nutné mít vyplněný profil.");
            }

            final List<Event> recommendedEvents = this.recommendService.getRecommendedFanEvents(account);
            // An empty list is reported as 404 instead of an empty 200 body, so a client must read
            // 404 here as no upcoming nearby events, not as a missing route.
            if (recommendedEvents.isEmpty()) {
                return ResponseEntity.status(HttpStatus.NOT_FOUND).body("Nejsou k dispozici žádné nadcházející události ve Vašem okolí. Zkuste zvýšit rádius.");
            }

            return ResponseEntity.ok(recommendedEvents);
        }

        return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Uživatel není přihlášen");
    }

    @PostMapping("/recommend/fan/liked")
    public ResponseEntity<Object> likedEvent(@RequestBody RecommendedEvent recommendedEvent) {
        final Account account = this.securityService.getAuthenticatedUser();
        if (account != null) {

            // The account is passed alongside the body rather than set on it, and the fan-profile
            // check made by the recommend endpoint is not repeated here.
            this.fanService.insertRecommendedEvent(account, recommendedEvent);
            return ResponseEntity.ok("uloženo");
        }

        return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Uživatel není přihlášen");
    }

    /**
     * Metoda na nastaveni jestli daná událost se uživateli zobrazuje nebo neposílá email
     *
     * @param recommendedEvent
     * @return
     */
    @PostMapping("/fan/notice")
    public ResponseEntity<Object> changeSendNotice(@RequestBody RecommendedEvent recommendedEvent) {
        final Account account = this.securityService.getAuthenticatedUser();
        if (account != null) {

            // Replaces any account sent in the body with the authenticated one, so the change is
            // tied to the caller; a false result from saveSendingNotice means no matching record
            // and becomes 404.
            recommendedEvent.setAccount(account);
            if (!this.fanService.saveSendingNotice(recommendedEvent)) {
                return ResponseEntity.status(HttpStatus.NOT_FOUND).body("Událost nebyla nalezena.");
            }
            return ResponseEntity.ok("uloženo");
        }

        return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Uživatel není přihlášen");
    }

}
