/*
 * Gives organizers their events and creates, updates and deletes events through the event
 * repository. Before saving, create and update derive the event's genres from its interprets and
 * put the minimum and maximum ticket prices in order. Create also fills a missing city from the
 * first nearest-city row and attaches the organizer. Both return null on any exception. Deletion
 * first mails every fan linked to the event, then removes those links and finally the event.
 */
package com.jaltevio.musicfansapp.service;

import com.jaltevio.musicfansapp.entity.Account;
import com.jaltevio.musicfansapp.entity.City;
import com.jaltevio.musicfansapp.entity.Coords;
import com.jaltevio.musicfansapp.entity.Event;
import com.jaltevio.musicfansapp.entity.Genre;
import com.jaltevio.musicfansapp.entity.Interpret;
import com.jaltevio.musicfansapp.entity.Organizer;
import com.jaltevio.musicfansapp.entity.RecommendedEvent;
import com.jaltevio.musicfansapp.repository.CityRepository;
import com.jaltevio.musicfansapp.repository.EventRepository;
import com.jaltevio.musicfansapp.repository.RecommendedEventRepository;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrganizerService {

    @Autowired
    private EventRepository eventRepository;

    @Autowired
    private CityRepository cityRepository;

    @Autowired
    private RecommendedEventRepository recommendedEventRepository;

    @Autowired
    private ApiService apiService;

    private static final Logger logger = LoggerFactory.getLogger(OrganizerService.class);

    /**
     * Vrací buď všechny události, které organizátorovi nadcházejí nebo i konané události
     * @param organizer
     * @param withHistory
     * @return
     */
    public List<Event> getMyEventsOrganizer(Organizer organizer, boolean withHistory) {
        // With withHistory the query covers all of the organizer's events; otherwise the current
        // time is passed to the query for upcoming events.
        return withHistory
                ? eventRepository.findMyEventsWithHistory(organizer)
                : eventRepository.findMyEvents(organizer, new Date());
    }

    /**
     * Vrací true, pokud je událost uložena a patří organizátorovi
     * @param organizer organizátor přihlášeného účtu, u fanouška null
     * @param event
     */
    public boolean isOwnEvent(Organizer organizer, Event event) {
        // A null organizer, as for a fan, gives false without a query. Otherwise a stored event
        // must exist with this id and this organizer.
        return organizer != null && eventRepository.existsByIdEventAndOrganizer(event.getIdEvent(), organizer);
    }

    /**
     * Vložení nové události organizátorem
     * @param organizer
     * @param event
     */
    public Event createEvent(Organizer organizer, Event event) {
        try{
            Set<Interpret> interprets = event.getInterprets();
            //přiřazení správných žánrů podle vybraných interpretů
            Set<Genre> genres = new HashSet<>();
            // The genres come from the interprets' own genres, and the set drops duplicates, so
            // three interprets of one genre give a single genre.
            interprets.stream().forEach(interpret -> genres.add(interpret.getGenre()));
            event.setGenres(genres);

            //zkusím nastavit správně City podle zadaných koordinátů
            if(event.getCity() == null){
                // Only the first row is used, and its first column is read as the city id, which
                // is then loaded as an entity. An empty result makes get(0) throw, and the catch
                // turns that into a null return.
                List<Object[]> nearestCities = cityRepository.findNearestCityByCoords(event.getOwnCoords().getLatitude(), event.getOwnCoords().getLongitude());
                Object[] cityRow = nearestCities.get(0);
                Integer idCity = (Integer) cityRow[0];
                City city = cityRepository.findByIdCity(idCity);
                event.setCity(city);
            }
            Coords eventCoords = event.getOwnCoords();
            //kontrola správného nastavení ceny vstupenky
            if(event.getMaxPrice() != null && event.getMaxPrice() < event.getMinPrice()){
                int tmp = event.getMaxPrice();
                event.setMaxPrice(event.getMinPrice());
                event.setMinPrice(tmp);
            }
            // Any id sent with the coordinates is cleared, so they are not tied to an existing
            // stored coordinates record.
            if(eventCoords.getIdCoords() != null){
                eventCoords.setIdCoords(null);
            }

            event.setOrganizer(organizer);
            eventRepository.save(event);
            return event;
        } catch (Exception e) {
            // Every failure is printed and reported as null, so callers must check the result.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Zajištuje aktualizaci události
     * @param event
     * @return
     */
    public Event updateEvent(Event event) {
        try {
            Set<Interpret> interprets = event.getInterprets();
            //přiřazení žánrů správného žánru podle vybraného interpreta
            Set<Genre> genres = new HashSet<>();
            interprets.stream().forEach(interpret -> genres.add(interpret.getGenre()));
            event.setGenres(genres);//naplnění žánrů

            if (event.getMaxPrice() != null && event.getMaxPrice() < event.getMinPrice()) {
                int tmp = event.getMaxPrice();
                event.setMaxPrice(event.getMinPrice());
                event.setMinPrice(tmp);
            }

            // Unlike createEvent, this keeps the city, coordinates and organizer as sent and
            // passes back the instance the repository returns.
            return eventRepository.save(event);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Zajištuje smazání celé události včetně všech recommendedEvent položek fanoušků, kteří k události přisoupili a provede odeslání zpráv o zrušení události
     * @param event
     */
    public void deleteEvent(Event event) {
        //načtení všech fanoušků (recommendedEventRepository), kteří se připojili k události, ještě před smazáním samotné události
        List<RecommendedEvent> eventAccounts = recommendedEventRepository.findRecommendedEventByEvent(event);

        // A failed mail is only logged, and the link is deleted anyway, so every fan's entry is
        // removed whether or not the fan was notified.
        for(RecommendedEvent recommendedEvent : eventAccounts) {
            String subject = "Zrušení události";
            String content =
                    "<html>\n" +
                            "<body>\n" +
                            "<p>Dobrý den, <br/> rádi bychom Vás upozornili, že událost "+ recommendedEvent.getEvent().getEventName() +", kterou jste si přidali do svého seznamu na portálu pro hudební fanoušky byla odstraněna organizátorem.</p>\n" +
                            "\n" +
                            "<p>Přejeme hezký den</p>\n" +
                            "<p>Portál pro hudební fanoušky</p>\n" +
                            "</body>\n" +
                            "</html>";

            Account account = recommendedEvent.getAccount();
            if (!apiService.sendEmail(account.getEmail(), subject, content)) {
                logger.error("Nastala chyba při odesílání zprávy o zrušení události na email: " + recommendedEvent.getAccount().getEmail());
            }

            // Links are removed before the event itself, so no recommended-event row still refers
            // to the event when it is deleted.
            recommendedEventRepository.delete(recommendedEvent);
        }
        eventRepository.delete(event);
    }
}
