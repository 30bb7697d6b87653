/*
 * Serves organizer requests: recommending events from a RecommendFilterDTO, and creating, updating
 * and deleting events. Every handler resolves the caller through SecurityService first and returns
 * 403 when no one is logged in. Update and delete call OrganizerService.isOwnEvent before changing
 * anything and answer 404 for an event the organizer does not own. Service results of null or an
 * empty list are mapped to 404 or 400 with a Czech message.
 */
package com.jaltevio.musicfansapp.controller;

import com.jaltevio.musicfansapp.dto.RecommendFilterDTO;
import com.jaltevio.musicfansapp.entity.Account;
import com.jaltevio.musicfansapp.entity.Event;
import com.jaltevio.musicfansapp.service.OrganizerService;
import com.jaltevio.musicfansapp.service.RecommendService;
import com.jaltevio.musicfansapp.service.SecurityService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api")
public class OrganizerController {

    @Autowired
    private SecurityService securityService;

    @Autowired
    private RecommendService recommendService;

    @Autowired
    private OrganizerService organizerService;

    @PostMapping("/recommend/organizer/events")
    public ResponseEntity<Object> getFanInDistance(@RequestBody RecommendFilterDTO filter, HttpServletRequest request) {

        final Account account = this.securityService.getAuthenticatedUser();
        if (account != null) {

            // The organizer profile must exist before recommending; otherwise 409 is returned and
            // no recommendation is computed.
            if (account.getAccountOrganizer() == null) {
                return ResponseEntity.status(HttpStatus.CONFLICT).body("Pro doporučení událostí je nutné mít vyplněný profil.");
            }

            // Starts as null so that a priority other than 1 or 2 selects no service call and
            // falls through to the 404 below.
            List<Event> recommendedEvents = null;
            // Priority 1 matches by genre and 2 by interprets; the two checks are separate, but
            // since the values differ at most one of them runs.
            if (filter.getRecommendedPriority() == 1) {
                recommendedEvents = this.recommendService.getRecommendedEventsByGenre(account, filter);
            }

            if (filter.getRecommendedPriority() == 2) {
                recommendedEvents = this.recommendService.getRecommendedEventsByInterprets(account, filter);
            }

            // Covers both an unrecognized priority, which leaves the list null, and a service that
            // found nothing.
            if (recommendedEvents == null || recommendedEvents.isEmpty()) {
                return ResponseEntity.status(HttpStatus.NOT_FOUND).body("Nejsou k dispozici žádní fanoušci v okolí pro toto doporučení. Zkuste zvýšit rádius, či změnit souřadnice.");
            }

            return ResponseEntity.ok(recommendedEvents);
        }

        return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Uživatel není přihlášen");
    }

    /**
     * Metoda na vytvoření nové události v systému
     *
     * @param event
     * @return
     */
    @PostMapping("/event")
    public ResponseEntity<Object> createNewEvent(@RequestBody Event event) {
        final Account account = this.securityService.getAuthenticatedUser();
        if (account != null) {
            // The organizer profile is passed as is, without the profile check made by the
            // recommend endpoint; a null result from createEvent is reported as 400.
            final Event createdEvent = this.organizerService.createEvent(account.getAccountOrganizer(), event);
            if (createdEvent != null) {
                return ResponseEntity.ok(createdEvent);
            }

            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body("Něco se pokazilo");
        }

        return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Uživatel není přihlášen");
    }

    /**
     * Metoda na aktualizaci události
     *
     * @param event
     * @return
     */
    @PutMapping("/event")
    public ResponseEntity<Object> updateEvent(@RequestBody Event event) {
        final Account account = this.securityService.getAuthenticatedUser();
        if (account != null) {
            // Ownership is checked before updateEvent, so an organizer cannot modify another
            // organizer's event; an event that is foreign or unknown gets 404.
            if (!this.organizerService.isOwnEvent(account.getAccountOrganizer(), event)) {
                return ResponseEntity.status(HttpStatus.NOT_FOUND).body("Událost nebyla nalezena.");
            }
            final Event updatedEvent = this.organizerService.updateEvent(event);
            if (updatedEvent != null) {
                return ResponseEntity.ok(updatedEvent);
            }

            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body("Něco se pokazilo");
        }

        return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Uživatel není přihlášen");
    }

    /**
     * Metoda na smazání události
     *
     * @param event
     * @return
     */
    @DeleteMapping("/event")
    public ResponseEntity<Object> deleteEvent(@RequestBody Event event) {
        final Account account = this.securityService.getAuthenticatedUser();
        if (account != null) {
            if (!this.organizerService.isOwnEvent(account.getAccountOrganizer(), event)) {
                return ResponseEntity.status(HttpStatus.NOT_FOUND).body("Událost nebyla nalezena.");
            }
            // Runs only after the same ownership check as update; any result of deleteEvent is not
            // inspected, so the response is 200 once the check passes.
            this.organizerService.deleteEvent(event);
            return ResponseEntity.ok("Událost byla smazána");
        }
        return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Uživatel není přihlášen");
    }

}
