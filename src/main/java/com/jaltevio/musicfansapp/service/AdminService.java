/*
 * Backs the admin area: it pages interprets awaiting confirmation, genres, upcoming events,
 * accounts and cities, confirms interprets, adds and removes genres, reads and saves the default
 * configuration, and seeds cities from a CSV file. Each paged method asks ApiService for a
 * Pageable built from the incoming PagingDTO and a property name, reads a Page from a repository,
 * and writes the content and total page count back into that same PagingDTO before returning it.
 * Configuration and city writes evict the caches that ConfigurationRepository and CityRepository
 * fill, so later reads reload from the database.
 */
package com.jaltevio.musicfansapp.service;

import com.jaltevio.musicfansapp.datautils.CityFiller;
import com.jaltevio.musicfansapp.datautils.DataUtilsService;
import com.jaltevio.musicfansapp.dto.AccountAdminDTO;
import com.jaltevio.musicfansapp.dto.PagingDTO;
import com.jaltevio.musicfansapp.entity.Account;
import com.jaltevio.musicfansapp.entity.City;
import com.jaltevio.musicfansapp.entity.Configuration;
import com.jaltevio.musicfansapp.entity.Event;
import com.jaltevio.musicfansapp.entity.Genre;
import com.jaltevio.musicfansapp.entity.Interpret;
import com.jaltevio.musicfansapp.repository.AccountRepository;
import com.jaltevio.musicfansapp.repository.CityRepository;
import com.jaltevio.musicfansapp.repository.ConfigurationRepository;
import com.jaltevio.musicfansapp.repository.EventRepository;
import com.jaltevio.musicfansapp.repository.GenreRepository;
import com.jaltevio.musicfansapp.repository.InterpretRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class AdminService {

    @Autowired
    private InterpretRepository interpretRepository;

    @Autowired
    private GenreRepository genreRepository;

    @Autowired
    private EventRepository eventRepository;

    @Autowired
    private AccountRepository accountRepository;

    @Autowired
    private CityRepository cityRepository;

    @Autowired
    private ConfigurationRepository configurationRepository;

    /**
     * Supplies the Pageable for every paged method in this class.
     */
    @Autowired
    private ApiService apiService;

    /**
     * Turns the parsed CSV rows into City entities for loadCitiesFromFile.
     */
    @Autowired
    private DataUtilsService dataUtilsService;

    /**
     * Id of the configuration row that getConfiguration reads, taken from the
     * default.configuration.id property.
     */
    @Value("${default.configuration.id}")
    private Integer defaultConfigurationId;


    /**
     * Methods for interprets
     */

    public PagingDTO getUnacceptedInterprets(PagingDTO pagingDTO) {

        //creating pageable for paging
        Pageable pageable = apiService.createPageable(pagingDTO, "interpretName");

        //get interprets from database
        Page<Interpret> unacceptedInterprets = interpretRepository.findAllByAdminConfirmedFalse(pageable);
        //construction DTO and return it

        pagingDTO.setInterprets(unacceptedInterprets.getContent());
        // The page count comes from the Page; for example, 45 unconfirmed interprets at a page
        // size of 20 give 3 pages.
        pagingDTO.setPages(unacceptedInterprets.getTotalPages());

        return pagingDTO;

    }

    /**
     * Method for accepting interpret by admin
     */
    public void acceptInterpret(Interpret interpret) {
        //set interpret as confirmed
        interpret.setAdminConfirmed(true);
        //updates interpret
        interpretRepository.save(interpret);
    }

    /**
     * Methods for genre
     */
    public PagingDTO getGenres(PagingDTO pagingDTO) {
        //creating pageable for paging
        Pageable pageable = apiService.createPageable(pagingDTO, "genreType");

        //get genres from database
        Page<Genre> genres = genreRepository.findAll(pageable);

        pagingDTO.setGenres(genres.getContent());
        pagingDTO.setPages(genres.getTotalPages());

        return pagingDTO;


    }

    /**
     * Method for adding genre by admin
     */
    public void insertGenre(Genre genre) {
        //adds genre to database
        genreRepository.save(genre);
    }

    /**
     * Returns false without deleting when any interpret still uses the genre, so a genre held by 2
     * interprets stays; returns true only when the delete throws nothing.
     */
    public boolean deleteGenre(Integer idGenre) {

        Genre genre = genreRepository.findByIdGenre(idGenre);

        //check if any interpret has this genre
        List<Interpret> interpretsWithGenre = interpretRepository.findAllByGenre(genre);
        if (!interpretsWithGenre.isEmpty()) {
            return false;
        }
        try {
            //remove this genre from database
            genreRepository.delete(genre);
            return true;
        } catch (Exception e) {
            // A failing delete is printed and reported as false instead of reaching the caller.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Method for returning all events from now
     */
    public PagingDTO getEventsFromNow(PagingDTO pagingDTO) {
        //creating pageable for paging
        Pageable pageable = apiService.createPageable(pagingDTO, "startDate");

        //get events from database
        Page<Event> events = eventRepository.findEventsByStartDateAfter(new Date(), pageable);

        // Only events starting strictly after the moment of this call are paged.
        pagingDTO.setEvents(events.getContent());
        pagingDTO.setPages(events.getTotalPages());

        return pagingDTO;

    }

    /**
     * Method for getting all accounts
     */
    public PagingDTO getAccounts(PagingDTO pagingDTO) {

        //creating pageable for paging
        Pageable pageable = apiService.createPageable(pagingDTO, "surname");

        //get accounts from database
        Page<Account> accounts = accountRepository.findAll(pageable);

        // Each account is mapped to an AccountAdminDTO, so the response carries DTOs rather than
        // Account entities.
        List<AccountAdminDTO> accountAdminDTOS = new ArrayList<>();

        for (Account account : accounts.getContent()) {
            accountAdminDTOS.add(new AccountAdminDTO(account));
        }

        pagingDTO.setAccounts(accountAdminDTOS);
        pagingDTO.setPages(accounts.getTotalPages());

        return pagingDTO;
    }

    /**
     * Methods for configuration
     */

    public Configuration getConfiguration() {
        // Goes through the cached getOne, so repeated reads return the cached value until
        // updateConfiguration evicts it.
        return configurationRepository.getOne(defaultConfigurationId);

    }

    /**
     * Every Configurations entry is cleared after the save returns, so the next getConfiguration
     * reloads the row.
     */
    @CacheEvict(value = "Configurations", allEntries = true)
    public void updateConfiguration(Configuration configuration) {
        configurationRepository.save(configuration);
    }


    /**
     * Methods for city
     */
    public PagingDTO getCities(PagingDTO pagingDTO) {

        //creating pageable for paging
        Pageable pageable = apiService.createPageable(pagingDTO, "cityName");

        //get cities from database
        Page<City> cities = cityRepository.findAll(pageable);

        // Paged findAll is not the cached no-argument list, so each call reads the database.
        pagingDTO.setCities(cities.getContent());
        pagingDTO.setPages(cities.getTotalPages());

        return pagingDTO;


    }

    /**
     * Method for load cities from csv file
     */
    @CacheEvict(value = "Cities", allEntries = true)
    public ResponseEntity loadCitiesFromFile() {

        //check if there already are cities
        long cityCount = cityRepository.getCityCount();
        // Seeding runs only into an empty city table; any existing city gives a 400 answer and
        // leaves the data untouched.
        if (cityCount != 0)
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).
                body("Města jsou již načtena.");

        CityFiller cityFiller = new CityFiller();
        List<List<String>> cities = null;
        List<City> newCities;
        try {
            //read csv file
            cities = cityFiller.readCSV();
            //import to database using DataUtils
            newCities = dataUtilsService.importCities(cities);
        } catch (Exception e) {
            // Errors while reading the file or importing are printed and turned into a 500 answer.
            e.printStackTrace();
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).
                body("Při načítání měst ze souboru došlo k chybě.");
        }

        // The body holds at most the first 20 imported cities, so 6000 imported give 20. The
        // Cities cache is evicted after the method returns, including on the 400 and 500 answers,
        // because those return rather than throw.
        return ResponseEntity.ok(newCities.stream().limit(20));
    }
}
