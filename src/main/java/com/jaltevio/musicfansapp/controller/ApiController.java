/*
 * Serves the logged-in user's own data under /api: reading and updating the profile, the lookup
 * lists of interprets, genres and cities, the user's events, and listing and submitting
 * interprets. Each handler begins by fetching the authenticated Account from SecurityService and
 * answers 403 when there is none. Responses branch on account kind (admin, fan via isFan, or
 * otherwise organizer), and each kind maps to its own DTO or service call. Lookup lists come
 * straight from the repositories and ApiService, while event queries go to FanService or
 * OrganizerService.
 */
package com.jaltevio.musicfansapp.controller;

import com.jaltevio.musicfansapp.dto.AccountAdminDTO;
import com.jaltevio.musicfansapp.dto.AccountFanDTO;
import com.jaltevio.musicfansapp.dto.AccountOrganizerDTO;
import com.jaltevio.musicfansapp.dto.ListsDTO;
import com.jaltevio.musicfansapp.dto.PagingDTO;
import com.jaltevio.musicfansapp.dto.UpdateAccountDTO;
import com.jaltevio.musicfansapp.entity.Account;
import com.jaltevio.musicfansapp.entity.AppRole;
import com.jaltevio.musicfansapp.entity.Event;
import com.jaltevio.musicfansapp.entity.Fan;
import com.jaltevio.musicfansapp.entity.Interpret;
import com.jaltevio.musicfansapp.entity.Organizer;
import com.jaltevio.musicfansapp.entity.RecommendedEvent;
import com.jaltevio.musicfansapp.repository.GenreRepository;
import com.jaltevio.musicfansapp.repository.InterpretRepository;
import com.jaltevio.musicfansapp.service.ApiService;
import com.jaltevio.musicfansapp.service.FanService;
import com.jaltevio.musicfansapp.service.OrganizerService;
import com.jaltevio.musicfansapp.service.SecurityService;

import java.util.HashSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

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
public class ApiController {

    @Autowired
    private SecurityService securityService;

    /**
     * Read directly by getGenresInterprets, together with the genre repository below, with no
     * service in between.
     */
    @Autowired
    private InterpretRepository interpretRepository;
    @Autowired
    private GenreRepository genreRepository;
    @Autowired
    private ApiService apiService;
    @Autowired
    private FanService fanService;
    @Autowired
    private OrganizerService organizerService;


    @GetMapping("/account")
    public ResponseEntity<Object> getloggedAccount() {
        Account account = securityService.getAuthenticatedUser();
        if (account != null) {
            Object accountResponse;
            // An exact, case-sensitive match on "ROLE_ADMIN"; an account failing it falls through
            // to the fan or organizer branch.
            if (account.getRole().getRoleName().equals("ROLE_ADMIN")) {
                accountResponse = new AccountAdminDTO(account);
            } else if (account.isFan()) {
                // A fan with no profile yet gets an empty Fan with empty interpret and genre sets
                // attached, so AccountFanDTO can be built; this method makes no save call.
                if (account.getAcountFan() == null) {
                    Fan fan = new Fan();
                    fan.setInterprets(new HashSet<>());
                    fan.setGenres(new HashSet<>());
                    account.setAcountFan(fan);
                }
                accountResponse = new AccountFanDTO(account);
            } else {
                // Likewise, an organizer without a profile gets a blank Organizer, so
                // AccountOrganizerDTO has something to read.
                if (account.getAccountOrganizer() == null) {
                    account.setAccountOrganizer(new Organizer());
                }
                accountResponse = new AccountOrganizerDTO(account);
            }
            return ResponseEntity.ok(accountResponse);
        } else {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Uživatel není přihlášen");
        }
    }


    @PostMapping("/account")
    public ResponseEntity<Object> updateLoggedAccount(@RequestBody UpdateAccountDTO updateAccountDTO) {
        Account account = securityService.getAuthenticatedUser();
        if (account != null) {
            // The account instance handed to ApiService is the same one that is then wrapped in
            // the response DTO.
            apiService.saveAccount(account, updateAccountDTO);

            Object accountResponse;
            // There are only two outcomes here: anything that is not a fan, an admin included, is
            // returned as an organizer DTO.
            if (account.isFan()) {
                accountResponse = new AccountFanDTO(account);
            } else {
                accountResponse = new AccountOrganizerDTO(account);
            }
            return ResponseEntity.ok(accountResponse);
        } else {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Uživatel není přihlášen");
        }
    }


    @GetMapping("/gic")
    public ResponseEntity<Object> getGenresInterprets() {
        Account account = securityService.getAuthenticatedUser();
        if (account != null) {

            ListsDTO listsDTO = new ListsDTO();
            // Only interprets an admin has confirmed are offered, while every genre is listed.
            listsDTO.setInterprets(interpretRepository.findAllByAdminConfirmedTrue());
            listsDTO.setGenres(genreRepository.findAll());
            listsDTO.setCities(apiService.getCities());
            return ResponseEntity.ok(listsDTO);
        } else {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Uživatel není přihlášen");
        }
    }

    @GetMapping("/events")
    public ResponseEntity<Object> getMyEvents(HttpServletRequest request) {
        Account account = securityService.getAuthenticatedUser();
        if (account != null) {
            try {
                // The parameter is optional. A missing value gives null, which
                // "true".equalsIgnoreCase treats as false, and any text other than some casing of
                // "true" also means false.
                String withHistoryString = request.getParameter("withHistory");

                boolean withHistory = "true".equalsIgnoreCase(withHistoryString);

                // withHistory applies only to organizers; fans get the list FanService builds from
                // their account id.
                if (account.isFan()) {
                    if (account.getAcountFan() == null) {
                        return ResponseEntity.status(HttpStatus.CONFLICT).body("Pro tuto akci je nutné mít vyplněný profil.");
                    }
                    List<RecommendedEvent> myEvents = fanService.getMyEvents(account.getIdAccount());
                    // An empty list is reported as 404 with a message rather than as an empty JSON
                    // array.
                    if (myEvents.isEmpty()) {
                        return ResponseEntity.status(HttpStatus.NOT_FOUND).body("Nejsou k dispozici žádné události.");
                    }
                    return ResponseEntity.ok(myEvents);
                } else {
                    if (account.getAccountOrganizer() == null) {
                        return ResponseEntity.status(HttpStatus.CONFLICT).body("Pro tuto akci je nutné mít vyplněný profil.");
                    }
                    List<Event> myEvents = organizerService.getMyEventsOrganizer(account.getAccountOrganizer(), withHistory);
                    if (myEvents.isEmpty()) {
                        return ResponseEntity.status(HttpStatus.NOT_FOUND).body("Nejsou k dispozici žádné události.");
                    }
                    return ResponseEntity.ok(myEvents);
                }

            } catch (Exception e) {
                // Any exception from the branches above, service errors included, is printed and
                // turned into a 409 with a generic message.
                e.printStackTrace();
                return ResponseEntity.status(HttpStatus.CONFLICT).body("Došlo k neočekávané chybě.");
            }

        } else {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Uživatel není přihlášen");
        }
    }


    /**
     * A paged interpret listing open to any logged-in user, whatever the role.
     */
    @PostMapping("/interprets")
    public ResponseEntity getInterprets(@RequestBody PagingDTO pagingDTO) {
        Account account = securityService.getAuthenticatedUser();
        if (account != null) {
            pagingDTO = apiService.getInterprets(pagingDTO);
            return ResponseEntity.ok(pagingDTO);
        } else {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Uživatel není přihlášen");
        }
    }

    @PostMapping("/interpret")
    public ResponseEntity insertInterpret(@RequestBody Interpret interpret) {
        Account account = securityService.getAuthenticatedUser();
        String msg;
        if (account != null) {
            AppRole appRole = account.getRole();
            // Admins pass true and get a saved message; everyone else passes false and is told the
            // interpret awaits administrator approval.
            if (appRole.getRoleName().equalsIgnoreCase("role_admin")) {
                apiService.insertInterpret(interpret, true);
                msg = "Interpret byl uložen.";
            } else {
                apiService.insertInterpret(interpret, false);
                msg = "Intepret byl vložen. Vyčkejte na schválení od administrátora.";
            }
            return ResponseEntity.ok(msg);
        } else {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Uživatel není přihlášen");
        }
    }

}
