/*
 * Generates random fans, interprets, organizers and events and saves them through the
 * repositories. Fans and organizers are placed at random points taken from coordinates near one
 * fixed location, then shifted slightly. Fans later receive random genres and interprets. Each
 * event draws a random organizer, a city in one district and a few interprets, whose genres become
 * the event's genres. Every random choice goes through getRandomInt, getRandomDouble or
 * getRandomBoolean, and the public methods rely on earlier calls having filled the tables they
 * read.
 */
package com.jaltevio.musicfansapp.test;

import com.jaltevio.musicfansapp.entity.Account;
import com.jaltevio.musicfansapp.entity.City;
import com.jaltevio.musicfansapp.entity.Coords;
import com.jaltevio.musicfansapp.entity.Event;
import com.jaltevio.musicfansapp.entity.Fan;
import com.jaltevio.musicfansapp.entity.Genre;
import com.jaltevio.musicfansapp.entity.Interpret;
import com.jaltevio.musicfansapp.entity.Organizer;
import com.jaltevio.musicfansapp.repository.AccountRepository;
import com.jaltevio.musicfansapp.repository.CityRepository;
import com.jaltevio.musicfansapp.repository.CoordsRepository;
import com.jaltevio.musicfansapp.repository.EventRepository;
import com.jaltevio.musicfansapp.repository.FanRepository;
import com.jaltevio.musicfansapp.repository.GenreRepository;
import com.jaltevio.musicfansapp.repository.InterpretRepository;
import com.jaltevio.musicfansapp.repository.OrganizerRepository;
import com.jaltevio.musicfansapp.repository.RoleRepository;
import com.thedeanda.lorem.LoremIpsum;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;

@Service
public class TestService {

    /**
     * These are the name pools for generated accounts and interprets. Indexes into them come from
     * getRandomInt, bounded by length - 1.
     */
    private final String[] NAMES = {"Aleš", "Petr", "Karel", "Tomáš", "Alois", "Jan", "Dominik", "David", "Marek", "Michal", "Matouš", "Daniel", "Milan", "Filip", "Libor"};
    private final String[] SURNAMES = {"Novák", "Novotný", "Kovář", "Záhlavský", "Petrák", "Vlasák", "Jankovský", "Zelinka", "Špaček", "Vrabec", "Vyhnal", "Dmovský", "Havrda", "Dobrovolný", "Slovák"};
    private final String[] ADJECTIVE = {"Sušené", "Kreslené", "Smrduté", "Pichlavý", "Prodaný", "Náhodné", "Rozkošný", "Prázdný"};
    private final String[] SUBSTANTIVE = {"rohlík", "ponožky", "kaštan", "ovád", "vlak", "trombón", "poblouznění", "králík", "židle"};
    private final String[] CITY = {"Pardubice", "Praha", "Hradec Králové", "Brno", "Mělník", "Plzeň", "Přelouč", "Chrudim", "Ostrava", "Náchod", "Karlovy Vary"};

    @Autowired
    private CoordsRepository coordsRepository;
    @Autowired
    private BCryptPasswordEncoder bCryptPasswordEncoder;
    @Autowired
    private GenreRepository genreRepository;

    @Autowired
    private FanRepository fanRepository;

    @Autowired
    private InterpretRepository interpretRepository;

    @Autowired
    private AccountRepository accountRepository;
    @Autowired
    private RoleRepository roleRepository;
    @Autowired
    private OrganizerRepository organizerRepository;
    @Autowired
    private CityRepository cityRepository;
    @Autowired
    private EventRepository eventRepository;

    public void createTestAccounts(int amount){
        // The coordinate list is fetched once and reused for every account. If it is empty,
        // getRandomInt(0, -1) calls nextInt(0), which throws IllegalArgumentException.
        List<Coords> coordsInRadius = coordsRepository.getCoordsByDistance(50.132482589057254, 15.856539200000043, 40);
        for(int i = 0 ;i<amount;i++){
            int indexCoords = getRandomInt(0, coordsInRadius.size() - 1);
            // i goes into the e-mail address, so addresses within one run differ. A later run
            // starts again from 0 and produces the same addresses.
            createAccount(coordsInRadius.get(indexCoords), i);
        }
    }

    public void createTestInterprets(int amount){
        for(int i = 0 ;i< amount; i++){
            createInterpret();
        }
    }

    public void createTestEvents(int amount){
        // Both lists must be non-empty, or the index pick below throws in the same way as in
        // createTestAccounts.
        List<Organizer> organizers = organizerRepository.findAll();
        List<City> citiesPardubice = cityRepository.findAllByDistrict("Pardubice");
        for(int i = 0; i< amount; i++){
            Organizer o = organizers.get(getRandomInt(0, organizers.size() - 1));
            City c = citiesPardubice.get(getRandomInt(0,citiesPardubice.size() - 1));
            createEvent(o, c);
        }
    }

    private void createEvent(Organizer o, City c){
        Event e = new Event();
        // All interprets are loaded again for every event.
        List<Interpret> allInterprets = interpretRepository.findAll();

        Set<Interpret> interprets = getNewRandomInterprets(allInterprets);

        // The event's genres are the set of its chosen interprets' genres, so two interprets
        // sharing a genre add it only once.
        Set<Genre> genres = new HashSet<>();
        for(Interpret i : interprets){
            genres.add(i.getGenre());
        }

        e.setInterprets(interprets);
        e.setGenres(genres);
        e.setStartDate(getNewRandomStartDate());
        e.setMinPrice(getRandomInt(500,2000));
        e.setMaxPrice(getNewRandomMaxPrice(e.getMinPrice()));
        e.setCity(c);
        e.setDayCount(getNewRandomDayCount());
        e.setEventName(getNewRandomEventName(e.getStartDate()));
        e.setDescription(getNewRandomDescription());
        // The event's position is the organizer's own coordinates shifted by getNewRandomCoords,
        // not the city's position.
        e.setOwnCoords(getNewRandomCoords(o.getOwnCoords()));
        e.setOpenAir(getRandomBoolean());
        e.setTicketUrl("https://ticketportal.cz/");
        e.setOrganizer(o);
        eventRepository.save(e);

    }

    /**
     * The start date is today plus 0 to 52 whole weeks, keeping the current time of day.
     */
    private Date getNewRandomStartDate(){
        Calendar calendar = Calendar.getInstance();
        Integer week = getRandomInt(0, 52);
        calendar.add(Calendar.WEEK_OF_YEAR, week);
        return calendar.getTime();
    }

    /**
     * Half the time this returns null, leaving no upper price. Otherwise it adds 500 to 1000 to
     * the minimum; for example, a minimum of 800 gives 1300 to 1800.
     */
    private Integer getNewRandomMaxPrice(Integer minPrice){
        if(getRandomBoolean()){
            return minPrice + getRandomInt(500, 1000);
        }
        return null;
    }

    private Integer getNewRandomDayCount(){
        return getRandomInt(1, 3);
    }

    /**
     * The year is read from the event's start date, so a date pushed into the next year produces a
     * name ending in that year.
     */
    private String getNewRandomEventName(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        LoremIpsum lorem = new LoremIpsum();
        return lorem.getWords(2,4) + " " + year;
    }

    private String getNewRandomDescription(){
        LoremIpsum lorem = new LoremIpsum();
        return lorem.getWords(10, 50);
    }


    private void createInterpret(){
        Interpret interpret = new Interpret();
        interpret.setCity(CITY[getRandomInt(0,CITY.length -1)]);
        interpret.setContact("123456789");
        interpret.setGenre(getNewRandomGenre());
        interpret.setEmail("email@mail.cz");
        interpret.setInterpretName(ADJECTIVE[getRandomInt(0,ADJECTIVE.length-1)]+ " " + SUBSTANTIVE[getRandomInt(0,SUBSTANTIVE.length-1)]);
        interpret.setWebPage("http://web.page");
        interpret.setAdminConfirmed(true);
        interpretRepository.save(interpret);

    }

    /**
     * Builds a fan account with a random name, a hashed fixed password and the fan role. The
     * linked Fan gets preference values drawn from fixed ranges, at coordinates shifted from the
     * given point.
     */
    private Account createAccount(Coords coords, int i){
        Account account = new Account();
        account.setName(NAMES[getRandomInt(0, NAMES.length - 1)]);
        account.setSurname(SURNAMES[getRandomInt(0,SURNAMES.length - 1)]);
        account.setPassword(bCryptPasswordEncoder.encode("Heslo123"));
        account.setEmail("testMail" + i + "@test.cz");
        account.setFan(true);
        account.setRole(roleRepository.findByRoleName("ROLE_FAN"));
        Fan fan = new Fan();
        Coords newCoords = getNewRandomCoords(coords);
        fan.setOwnCoords(newCoords);
        fan.setRecommendRadius(getRandomInt(15,50));
        fan.setMaxPrice(getRandomInt(500,1500));
        fan.setDayCount(getRandomInt(1,3));
        fan.setDayToConcert(getRandomInt(10,30));
        fan.setOpenAir(getRandomBoolean());
        account.setAcountFan(fan);
        // A failed save is only printed. The unsaved account is still returned, and the calling
        // loop moves on to the next one.
        try {
            accountRepository.save(account);
        } catch (Exception e){
            e.printStackTrace();
        }
        return account;
    }

    /**
     * Picks count distinct genres by redrawing an index until it is unused. Because count is
     * capped at the list size, the do-while always finds a free index and ends. For example, 5
     * genres and a draw of 8 gives count 5, which selects every genre. An empty list gives count 0
     * and an empty set.
     */
    private Set<Genre> getNewRandomGenres(List<Genre> genres){
        Set<Genre> ownGenres = new HashSet<>();
        HashSet hashSetIndexes = new HashSet<>();
        // never ask for more distinct genres than exist
        int count = Math.min(getRandomInt(3,10), genres.size());
        for(int i = 0; i < count; i++){
            int randomIndex;
            do {
                int max = genres.size() - 1;
                randomIndex = getRandomInt(0,max);
            } while (hashSetIndexes.contains(randomIndex));
            ownGenres.add(genres.get(randomIndex));
            hashSetIndexes.add(randomIndex);
        }
        return ownGenres;
    }

    /**
     * Queries all genres on each call. An empty genre table makes the index pick throw
     * IllegalArgumentException.
     */
    private Genre getNewRandomGenre(){
        List<Genre> genres = genreRepository.findAll();
        int max = genres.size() -1;
        int randomIndex = getRandomInt(0,max);
        return genres.get(randomIndex);
    }

    /**
     * Draws 2 to 5 indexes with repetition, so repeated picks collapse in the set and the result
     * can be smaller than count. An empty list yields an empty set.
     */
    private Set<Interpret> getNewRandomInterprets(List<Interpret> interprets){
        Set<Interpret> ownInterprets = new HashSet<>();
        int count = getRandomInt(2,5);
        if(!interprets.isEmpty()){
            for(int i = 0; i < count; i++){
                int randomIndex = getRandomInt(0, interprets.size() -1);
                ownInterprets.add(interprets.get(randomIndex));
            }
        }

        return ownInterprets;
    }



    /**
     * Adds a value in [0, 0.1) to both latitude and longitude, so points only move north and east.
     * For example, a latitude of 50.10 becomes something from 50.10 up to just below 50.20. The
     * result is a new Coords, and the input is only read.
     */
    private Coords getNewRandomCoords(Coords coords){
        double newLat = coords.getLatitude() + (getRandomDouble() / 10);
        double newLong = coords.getLongitude() + (getRandomDouble() / 10);
        Coords newCoords = new Coords();
        newCoords.setLatitude(newLat);
        newCoords.setLongitude(newLong);
        return newCoords;
    }



    /**
     * Both bounds are inclusive: nextInt(max - min + 1) yields 0 to max - min, which is then
     * shifted by min. For 500..2000 this is nextInt(1501) + 500. A new Random is created on every
     * call.
     */
    private int getRandomInt(int min, int max){
        Random random = new Random();
        return random.nextInt(max - min + 1) + min;
    }

    private double getRandomDouble(){
        Random random = new Random();
        return random.nextDouble();
    }

    private boolean getRandomBoolean(){
        Random random = new Random();
        return random.nextBoolean();
    }

    /**
     * Builds an organizer account the same way as createAccount, but with the organizer role and
     * organizer settings. Unlike createAccount, a failing save here propagates to the caller.
     */
    private Account createOrganizer(Coords coords,int i){
        // offset keeps organizer e-mails apart from the fan test accounts
        int index = i + 20000;
        Account account = new Account();
        account.setName(NAMES[getRandomInt(0, NAMES.length - 1)]);
        account.setSurname(SURNAMES[getRandomInt(0,SURNAMES.length - 1)]);
        account.setPassword(bCryptPasswordEncoder.encode("Heslo123"));
        account.setEmail("testMail" + index + "@test.cz");
        account.setFan(false);
        account.setRole(roleRepository.findByRoleName("ROLE_ORGANIZER"));
        Organizer organizer = new Organizer();
        Coords newCoords = getNewRandomCoords(coords);
        organizer.setOwnCoords(newCoords);
        organizer.setRecommendRadius(getRandomInt(15,50));
        organizer.setWeekRange(getRandomInt(1,2));
        organizer.setRecommendPrice(getRandomInt(500,1500));
        organizer.setNextWeekCount(getRandomInt(2,10));

        account.setAccountOrganizer(organizer);
        accountRepository.save(account);
        return account;
    }

    /**
     * Uses the same coordinate query as createTestAccounts. Index i restarts at 0 on each call, so
     * organizer e-mails repeat across runs.
     */
    public void createTestOrganizer(int count) {
        List<Coords> coordsInRadius = coordsRepository.getCoordsByDistance(50.132482589057254, 15.856539200000043, 40);
        for(int i = 0; i < count; i++){
            int indexCoords = getRandomInt(0, coordsInRadius.size() -1);
            createOrganizer(coordsInRadius.get(indexCoords), i);
        }
    }

    /**
     * Loads every fan and passes each one newly drawn genre and interpret sets in memory. All fans
     * are then written together in one saveAll. The shared genre and interpret lists are loaded
     * once and reused for every fan.
     */
    public void setGenresInterprets() {
        List<Fan> fans = fanRepository.findAll();
        List<Genre> genres = genreRepository.findAll();
        List<Interpret> interprets = interpretRepository.findAll();
        for(Fan f : fans){
            Set<Genre> myGenres = getNewRandomGenres(genres);
            Set<Interpret> myInterprets = getNewRandomInterprets(interprets);
            f.setGenres(myGenres);
            f.setInterprets(myInterprets);
        }

        fanRepository.saveAll(fans);
    }
}
