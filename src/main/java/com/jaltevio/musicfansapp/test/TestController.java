/*
 * Seeds the database with generated test data through one GET endpoint. It reads four counts from
 * request parameters, passes them to the service in a fixed order, and returns a plain text reply
 * once every step has run.
 */
package com.jaltevio.musicfansapp.test;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/test")
public class TestController {

    @Autowired
    private TestService testService;

    @GetMapping("/createTestData")
    private ResponseEntity createTestAccounts(HttpServletRequest request){
        // Each count parameter is required. A missing or non-numeric value makes parseInt throw
        // NumberFormatException before anything is created.
        Integer testAccountsCount =Integer.parseInt(request.getParameter("testAccountsCount"));
        Integer testInterpretsCount = Integer.parseInt(request.getParameter("testInterpretsCount"));
        Integer testOrganizerCount = Integer.parseInt(request.getParameter("testOrganizerCount"));
        Integer testEventsCount = Integer.parseInt(request.getParameter("testEventsCount"));
        // Order matters here. Fans and interprets must exist before setGenresInterprets assigns
        // them, and organizers and interprets must exist before events are built from them.
        testService.createTestAccounts(testAccountsCount);
        testService.createTestInterprets(testInterpretsCount);
        testService.createTestOrganizer(testOrganizerCount);
        testService.setGenresInterprets();
        testService.createTestEvents(testEventsCount);

        return ResponseEntity.ok("Hotovo");
    }
}
