/*
 * Exposes the administrator REST endpoints under /api/admin, and each one wraps a single
 * AdminService call in the same gate. Every handler first asks SecurityService for the logged-in
 * account. With no account it answers 403 Forbidden. With a role whose name is not "role_admin"
 * (compared ignoring case) it answers 405 Method Not Allowed. Only an admin reaches the service.
 * List endpoints take a PagingDTO in a POST body and send back the DTO the service returns, so
 * paging parameters and results travel in one object. Error bodies are plain-text messages.
 */
package com.jaltevio.musicfansapp.controller;

import com.jaltevio.musicfansapp.dto.PagingDTO;
import com.jaltevio.musicfansapp.entity.Account;
import com.jaltevio.musicfansapp.entity.AppRole;
import com.jaltevio.musicfansapp.entity.Configuration;
import com.jaltevio.musicfansapp.entity.Genre;
import com.jaltevio.musicfansapp.entity.Interpret;
import com.jaltevio.musicfansapp.service.AdminService;
import com.jaltevio.musicfansapp.service.SecurityService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/admin")
public class AdminController {

    /**
     * Supplies the current Account; a null result means no user is logged in, which every handler
     * checks first.
     */
    @Autowired
    private SecurityService securityService;
    /**
     * Performs all admin reads and writes; this controller touches no repository itself.
     */
    @Autowired
    private AdminService adminService;


    /**
     * POST rather than GET so the paging request can travel as a JSON body; the reply is the same
     * DTO type, filled in by the service with interprets not yet accepted.
     */
    @PostMapping("/interprets")
    public ResponseEntity getUnacceptedInterprets(@RequestBody PagingDTO pagingDTO) {
        Account account = securityService.getAuthenticatedUser();
        if (account != null) {
            AppRole appRole = account.getRole();
            // The match ignores case, so a role stored as "ROLE_ADMIN" passes; any other role name
            // ends in 405.
            if (appRole.getRoleName().equalsIgnoreCase("role_admin")) {
                // The parameter is reassigned to whatever the service returns, so the response
                // carries the service's object rather than necessarily the deserialized instance.
                pagingDTO = adminService.getUnacceptedInterprets(pagingDTO);
                return ResponseEntity.ok(pagingDTO);
            } else {
                return ResponseEntity.status(HttpStatus.METHOD_NOT_ALLOWED).body("Přístup pouze pro administrátora.");
            }
        } else {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Uživatel není přihlášen");
        }
    }

    /**
     * Takes the whole Interpret as JSON and lets AdminService accept it; the reply is only a
     * confirmation message, not the updated entity.
     */
    @PutMapping("/interpret")
    public ResponseEntity acceptInterpretByAdmin(@RequestBody Interpret interpret) {
        Account account = securityService.getAuthenticatedUser();
        if (account != null) {
            AppRole appRole = account.getRole();
            if (appRole.getRoleName().equalsIgnoreCase("role_admin")) {
                adminService.acceptInterpret(interpret);
                return ResponseEntity.ok("Interpret byl akceptován.");
            } else {
                return ResponseEntity.status(HttpStatus.METHOD_NOT_ALLOWED).body("Tuto operaci může provádět pouze admininstrátor.");
            }
        } else {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Uživatel není přihlášen");
        }
    }

    /**
     * Pages through all genres for the admin view, using the same request-and-response DTO as the
     * other list endpoints.
     */
    @PostMapping("/genres")
    public ResponseEntity getGenres(@RequestBody PagingDTO pagingDTO) {
        Account account = securityService.getAuthenticatedUser();
        if (account != null) {
            AppRole appRole = account.getRole();
            if (appRole.getRoleName().equalsIgnoreCase("role_admin")) {
                pagingDTO = adminService.getGenres(pagingDTO);
                return ResponseEntity.ok(pagingDTO);
            } else {
                return ResponseEntity.status(HttpStatus.METHOD_NOT_ALLOWED).body("Přístup pouze pro administrátora.");
            }
        } else {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Uživatel není přihlášen");
        }
    }

    /**
     * Stores the genre from the request body; the response does not echo the saved genre or its
     * id.
     */
    @PostMapping("/genre")
    public ResponseEntity insertGenre(@RequestBody Genre genre) {
        Account account = securityService.getAuthenticatedUser();
        if (account != null) {
            AppRole appRole = account.getRole();
            if (appRole.getRoleName().equalsIgnoreCase("role_admin")) {
                adminService.insertGenre(genre);
                return ResponseEntity.ok("Žánr byl uložen.");
            } else {
                return ResponseEntity.status(HttpStatus.METHOD_NOT_ALLOWED).body("Přístup pouze pro administrátora.");
            }
        } else {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Uživatel není přihlášen");
        }
    }

    @DeleteMapping("/genre/{idGenre}")
    public ResponseEntity deleteGenre(@PathVariable("idGenre") Integer idGenre) {
        Account account = securityService.getAuthenticatedUser();
        if (account != null) {
            AppRole appRole = account.getRole();
            if (appRole.getRoleName().equalsIgnoreCase("role_admin")) {
                // The service signals a refused delete with false instead of throwing; the 409
                // message tells the admin the genre is still used by interprets and must be
                // changed there first.
                boolean success = adminService.deleteGenre(idGenre);
                if (success) {
                    return ResponseEntity.ok("Žánr byl smazán.");
                } else {
                    return ResponseEntity.status(HttpStatus.CONFLICT).body("Tento žánr je použit. Změňte žánr u interpretů, kteřé jej používají a poté jej smažte");
                }
            } else {
                return ResponseEntity.status(HttpStatus.METHOD_NOT_ALLOWED).body("Přístup pouze pro administrátora.");
            }
        } else {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Uživatel není přihlášen");
        }
    }


    /**
     * Delegates to getEventsFromNow, so which events appear depends on that service's cut-off
     * relative to the current time; the request supplies only paging.
     */
    @PostMapping("/events")
    public ResponseEntity getEvents(@RequestBody PagingDTO pagingDTO) {
        Account account = securityService.getAuthenticatedUser();
        if (account != null) {
            AppRole appRole = account.getRole();
            if (appRole.getRoleName().equalsIgnoreCase("role_admin")) {
                pagingDTO = adminService.getEventsFromNow(pagingDTO);
                return ResponseEntity.ok(pagingDTO);
            } else {
                return ResponseEntity.status(HttpStatus.METHOD_NOT_ALLOWED).body("Přístup pouze pro administrátora.");
            }
        } else {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Uživatel není přihlášen");
        }
    }

    /**
     * Pages through user accounts for the admin list.
     */
    @PostMapping("/users")
    public ResponseEntity getUsers(@RequestBody PagingDTO pagingDTO) {
        Account account = securityService.getAuthenticatedUser();
        if (account != null) {
            AppRole appRole = account.getRole();
            if (appRole.getRoleName().equalsIgnoreCase("role_admin")) {
                pagingDTO = adminService.getAccounts(pagingDTO);
                return ResponseEntity.ok(pagingDTO);
            } else {
                return ResponseEntity.status(HttpStatus.METHOD_NOT_ALLOWED).body("Přístup pouze pro administrátora.");
            }
        } else {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Uživatel není přihlášen");
        }
    }

    /**
     * Pages through stored cities; the loadCities endpoint below is what fills them from a file.
     */
    @PostMapping("/cities")
    public ResponseEntity getCities(@RequestBody PagingDTO pagingDTO) {
        Account account = securityService.getAuthenticatedUser();
        if (account != null) {
            AppRole appRole = account.getRole();
            if (appRole.getRoleName().equalsIgnoreCase("role_admin")) {
                pagingDTO = adminService.getCities(pagingDTO);
                return ResponseEntity.ok(pagingDTO);
            } else {
                return ResponseEntity.status(HttpStatus.METHOD_NOT_ALLOWED).body("Přístup pouze pro administrátora.");
            }
        } else {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Uživatel není přihlášen");
        }
    }

    /**
     * Takes no body. The import happens entirely inside AdminService, which also builds the
     * response, so the status and message here come from the service rather than from this
     * controller.
     */
    @PostMapping("/loadCities")
    public ResponseEntity loadCitiesFromFile() {
        Account account = securityService.getAuthenticatedUser();
        if (account != null) {
            AppRole appRole = account.getRole();
            if (appRole.getRoleName().equalsIgnoreCase("role_admin")) {
                return adminService.loadCitiesFromFile();
            } else {
                return ResponseEntity.status(HttpStatus.METHOD_NOT_ALLOWED).body("Přístup pouze pro administrátora.");
            }
        } else {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Uživatel není přihlášen");
        }
    }


    /**
     * Returns the Configuration object supplied by the service as JSON.
     */
    @GetMapping("/config")
    public ResponseEntity getConfig() {
        Account account = securityService.getAuthenticatedUser();
        if (account != null) {
            AppRole appRole = account.getRole();
            if (appRole.getRoleName().equalsIgnoreCase("role_admin")) {
                Configuration configuration = adminService.getConfiguration();
                return ResponseEntity.ok(configuration);
            } else {
                return ResponseEntity.status(HttpStatus.METHOD_NOT_ALLOWED).body("Přístup pouze pro administrátora.");
            }
        } else {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Uživatel není přihlášen");
        }
    }


    @PutMapping("/config")
    public ResponseEntity updateConfig(@RequestBody Configuration configuration) {
        Account account = securityService.getAuthenticatedUser();
        if (account != null) {
            AppRole appRole = account.getRole();
            if (appRole.getRoleName().equalsIgnoreCase("role_admin")) {
                // The reply is the request object itself, not a configuration read back from
                // storage after the update.
                adminService.updateConfiguration(configuration);
                return ResponseEntity.ok(configuration);
            } else {
                return ResponseEntity.status(HttpStatus.METHOD_NOT_ALLOWED).body("Přístup pouze pro administrátora.");
            }
        } else {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Uživatel není přihlášen");
        }
    }

}
