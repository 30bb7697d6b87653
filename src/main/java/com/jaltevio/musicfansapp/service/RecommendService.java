/*
 * Builds concert recommendations in two ways. For an organizer account, the fans within the
 * organizer's radius and price limit are counted by genre or by interpret. Each count becomes one
 * unsaved candidate Event. When existing events lie near the requested date, the candidates are
 * scored against them and sorted by that score. Either way, only candidates at or above the mean
 * fan count are returned. For a fan account, events in the fan's radius are scored against the
 * fan's profile using weights from one Configuration row, and the best scored are returned.
 */
package com.jaltevio.musicfansapp.service;

import com.jaltevio.musicfansapp.dto.RecommendFilterDTO;
import com.jaltevio.musicfansapp.entity.Account;
import com.jaltevio.musicfansapp.entity.Configuration;
import com.jaltevio.musicfansapp.entity.Coords;
import com.jaltevio.musicfansapp.entity.Event;
import com.jaltevio.musicfansapp.entity.Fan;
import com.jaltevio.musicfansapp.entity.Genre;
import com.jaltevio.musicfansapp.entity.Interpret;
import com.jaltevio.musicfansapp.entity.Organizer;
import com.jaltevio.musicfansapp.repository.ConfigurationRepository;
import com.jaltevio.musicfansapp.repository.EventRepository;
import com.jaltevio.musicfansapp.repository.FanRepository;
import com.jaltevio.musicfansapp.repository.GenreRepository;
import com.jaltevio.musicfansapp.repository.InterpretRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class RecommendService {

	@Autowired
	private EventRepository eventRepository;

	@Autowired
	private GenreRepository genreRepository;

	@Autowired
	private InterpretRepository interpretRepository;

	@Autowired
	private FanRepository fanRepository;

	@Autowired
	private ConfigurationRepository configurationRepository;

	/**
	 * Primary key of the Configuration row whose weights feed the priority calculations below;
	 * read from the default.configuration.id property.
	 */
	@Value("${default.configuration.id}")
	private Integer defaultConfigurationId;

	/**
	 * Needs an account with an organizer and its coordinates. The genre counts produce the
	 * candidates. Whether any real event falls in the date window only decides whether candidates
	 * are ranked by priority or keep their count order. Both paths end in the same mean fan count
	 * cut.
	 */
	public List<Event> getRecommendedEventsByGenre(Account account, RecommendFilterDTO filter) {
		Organizer organizer = account.getAccountOrganizer();
		Coords ownCoords = organizer.getOwnCoords();
		List<Fan> fanInDistanceList = this.fanRepository.getFanByDistanceAndPrice(ownCoords.getLatitude(),
				ownCoords.getLongitude(), organizer.getRecommendRadius(), filter.getRecommendedPrice());
		/*
		 * Get sorted preferences map
		 */
		HashMap<String, Integer> sortedGenreMap = this.getSortedMapByGenre(fanInDistanceList);

		/*
		 * Check for near concerts, else recommend by fan count only
		 */
		Date eventDate = filter.getRecommendedDate();
		List<Event> nearEvents = this.getNearEvents(organizer, eventDate);
		if (nearEvents.isEmpty()) {
			List<Event> events = getNewEventsByGenre(sortedGenreMap, eventDate, account);
			return this.getEventsAboveAverage(events);
		}

		List<Event> events = getNewEventsByPriorityGenre(sortedGenreMap, nearEvents, eventDate, account);
		return this.getEventsAboveAverage(events);
	}

	/**
	 * Keeps only events at or above the mean fan count. For counts 5, 3 and 1 the mean is 3.0,
	 * so 5 and 3 stay. If every count is equal, all stay. An empty list gives 0/0 = NaN, and
	 * the result is empty.
	 */
	private List<Event> getEventsAboveAverage(List<Event> events) {
		List<Event> aboveAverageEvents = new ArrayList<>();
		int total = events.stream().mapToInt(Event::getPossibleFanCount).sum();
		double average = (double) total / events.size();
		events.forEach(event -> {
			if (event.getPossibleFanCount() >= average) {
				aboveAverageEvents.add(event);
			}
		});
		return aboveAverageEvents;
	}

	/**
	 * The window runs weekRange weeks on either side of eventDate, with the lower bound raised to
	 * the current time so that past events are left out. For weekRange 2 and an event on day 30 of
	 * the year, the calendar first steps back to day 16, then forward four weeks to day 44.
	 */
	private List<Event> getNearEvents(Organizer organizer, Date eventDate) {
		Calendar calendar = Calendar.getInstance();
		Date actualDate = calendar.getTime();
		calendar.setTime(eventDate);
		calendar.add(Calendar.WEEK_OF_MONTH, -organizer.getWeekRange());
		Date minDate = calendar.getTime();
		// The span is doubled because the calendar already sits at the lower bound, so it must
		// cover the backward weeks again plus the same number forward.
		calendar.add(Calendar.WEEK_OF_MONTH, organizer.getWeekRange() * 2);
		Date maxDate = calendar.getTime();
		if (minDate.compareTo(actualDate) < 0) {
			minDate = actualDate;
		}
		return this.eventRepository.getEventsNearDate(minDate, maxDate);
	}

	/**
	 * Same flow as the genre variant, but it counts interpret names, so each candidate carries one
	 * interpret instead of one genre.
	 */
	public List<Event> getRecommendedEventsByInterprets(Account account, RecommendFilterDTO filter) {
		Organizer organizer = account.getAccountOrganizer();
		Coords ownCoords = organizer.getOwnCoords();
		List<Fan> fanInDistanceList = this.fanRepository.getFanByDistanceAndPrice(ownCoords.getLatitude(),
				ownCoords.getLongitude(), organizer.getRecommendRadius(), filter.getRecommendedPrice());
		/*
		 * Get sorted preferences map.
		 */
		HashMap<String, Integer> sortedInterpretMap = this.getSortedMapByInterpret(fanInDistanceList);
		/*
		 * Check for near concerts, else recommend by fan count only.
		 */
		Date eventDate = filter.getRecommendedDate();
		List<Event> nearEvents = this.getNearEvents(organizer, eventDate);
		if (nearEvents.isEmpty()) {
			List<Event> events = getNewEventsByInterpret(sortedInterpretMap, eventDate, account);
			return this.getEventsAboveAverage(events);
		}

		List<Event> events = this.getNewEventsByPriorityInterpret(sortedInterpretMap, nearEvents, eventDate, account);
		return this.getEventsAboveAverage(events);
	}

	/**
	 * Counts how many in-range fans list each genre type: fans {rock, pop} and {rock} give rock=2,
	 * pop=1. A fan listed twice in the input is counted twice.
	 */
	private HashMap<String, Integer> getSortedMapByGenre(List<Fan> fanInDistanceList) {
		HashMap<String, Integer> genreMap = new HashMap<>();
		for (Fan f : fanInDistanceList) {
			for (Genre g : f.getGenres()) {
				if (genreMap.containsKey(g.getGenreType())) {
					int genreCount = genreMap.get(g.getGenreType());
					genreCount++;
					genreMap.put(g.getGenreType(), genreCount);
				} else {
					genreMap.put(g.getGenreType(), 1);
				}
			}
		}
		// Sorts entries by count, highest first, into a LinkedHashMap so that later iteration
		// follows that order. Keys are already unique, so the merge function never fires. Equal
		// counts keep the HashMap's unspecified order.
		return genreMap.entrySet().stream()
				.sorted(Collections.reverseOrder(Map.Entry.comparingByValue())).collect(Collectors
						.toMap(e -> e.getKey(), e -> e.getValue(), (e1, e2) -> e2, LinkedHashMap::new));
	}

	/**
	 * Interpret counterpart of getSortedMapByGenre, keyed by interpret name and ordered the same
	 * way.
	 */
	private HashMap<String, Integer> getSortedMapByInterpret(List<Fan> fanInDistanceList) {
		HashMap<String, Integer> interpretMap = new HashMap<>();
		for (Fan f : fanInDistanceList) {
			for (Interpret i : f.getInterprets()) {
				if (interpretMap.containsKey(i.getInterpretName())) {
					int interpretCount = interpretMap.get(i.getInterpretName());
					interpretCount++;
					interpretMap.put(i.getInterpretName(), interpretCount);
				} else {
					interpretMap.put(i.getInterpretName(), 1);
				}
			}
		}
		return interpretMap.entrySet().stream()
				.sorted(Collections.reverseOrder(Map.Entry.comparingByValue())).collect(Collectors
						.toMap(e -> e.getKey(), e -> e.getValue(), (e1, e2) -> e2, LinkedHashMap::new));
	}

	/**
	 * Turns each counted genre into one unsaved Event: the count becomes the possible fan count,
	 * the requested date the start date, and the organizer's recommend price the minimum price.
	 * Output order matches the map's descending count order, which getEventsAboveAverage keeps.
	 */
	private List<Event> getNewEventsByGenre(HashMap<String, Integer> sortedGenreMap, Date eventDate, Account account) {
		List<Event> recommendEventList = new ArrayList<>();
		for (Entry<String, Integer> entry : sortedGenreMap.entrySet()) {
			Event newEvent = new Event();
			newEvent.setPossibleFanCount(entry.getValue());
			newEvent.setStartDate(eventDate);
			newEvent.setMinPrice(account.getAccountOrganizer().getRecommendPrice());
			// Looks up the Genre by its type text, with one repository call per map entry.
			Genre genre = this.genreRepository.getGenreByGenreType(entry.getKey());
			Set<Genre> genres = new HashSet<>();
			genres.add(genre);
			newEvent.setGenres(genres);
			recommendEventList.add(newEvent);
		}
		return recommendEventList;
	}

	/**
	 * Same as getNewEventsByGenre, except that the candidate's interpret set holds the Interpret
	 * looked up by name.
	 */
	private List<Event> getNewEventsByInterpret(HashMap<String, Integer> sortedInterpretMap, Date eventDate,
			Account account) {
		List<Event> recommendEventList = new ArrayList<>();
		for (Entry<String, Integer> entry : sortedInterpretMap.entrySet()) {
			Event newEvent = new Event();
			newEvent.setPossibleFanCount(entry.getValue());
			newEvent.setStartDate(eventDate);
			newEvent.setMinPrice(account.getAccountOrganizer().getRecommendPrice());
			Interpret interpret = this.interpretRepository.getInterpretByInterpretName(entry.getKey());
			Set<Interpret> interprets = new HashSet<>();
			interprets.add(interpret);
			newEvent.setInterprets(interprets);
			recommendEventList.add(newEvent);
		}
		return recommendEventList;
	}

	/**
	 * Builds the same candidates as getNewEventsByInterpret, but gives each a priority score
	 * against the near events and re-sorts the list by that score, highest first, in place of the
	 * fan count order.
	 */
	private List<Event> getNewEventsByPriorityInterpret(HashMap<String, Integer> sortedInterpretMap,
			List<Event> nearEvents, Date eventDate, Account account) {
		List<Event> recommendEventList = new ArrayList<>();
		// Configuration is not proxied, so getOne loads the row; a missing configuration id fails here.
		Configuration configuration = this.configurationRepository.getOne(this.defaultConfigurationId);
		for (Entry<String, Integer> entry : sortedInterpretMap.entrySet()) {
			double priority = getPriorityInterpret(entry, nearEvents, eventDate, configuration);
			Event newEvent = new Event();
			newEvent.setPossibleFanCount(entry.getValue());
			newEvent.setStartDate(eventDate);
			newEvent.setMinPrice(account.getAccountOrganizer().getRecommendPrice());
			newEvent.setPriority(priority);
			Interpret interpret = this.interpretRepository.getInterpretByInterpretName(entry.getKey());
			Set<Interpret> interprets = new HashSet<>();
			interprets.add(interpret);
			newEvent.setInterprets(interprets);
			recommendEventList.add(newEvent);
		}
		// Collections.sort is stable, so candidates with equal priority keep their fan count
		// order.
		Comparator<Event> compareByPriority = Comparator.comparing(Event::getPriority).reversed();
		Collections.sort(recommendEventList, compareByPriority);
		return recommendEventList;

	}

	/**
	 * Genre counterpart of getNewEventsByPriorityInterpret.
	 */
	private List<Event> getNewEventsByPriorityGenre(HashMap<String, Integer> sortedGenreMap, List<Event> nearEvents,
			Date eventDate, Account account) {
		List<Event> recommendEventList = new ArrayList<>();
		Configuration configuration = this.configurationRepository.getOne(this.defaultConfigurationId);
		for (Entry<String, Integer> entry : sortedGenreMap.entrySet()) {
			double priority = getPriorityGenre(entry, nearEvents, eventDate, configuration);
			Event newEvent = new Event();
			newEvent.setPossibleFanCount(entry.getValue());
			newEvent.setStartDate(eventDate);
			newEvent.setMinPrice(account.getAccountOrganizer().getRecommendPrice());
			newEvent.setPriority(priority);
			Genre genre = this.genreRepository.getGenreByGenreType(entry.getKey());
			Set<Genre> genres = new HashSet<>();
			genres.add(genre);
			newEvent.setGenres(genres);
			recommendEventList.add(newEvent);
		}
		Comparator<Event> compareByPriority = Comparator.comparing(Event::getPriority).reversed();
		Collections.sort(recommendEventList, compareByPriority);
		return recommendEventList;
	}

	/**
	 * Scores one genre against every near event. For each near event, it adds the configured
	 * genre/interpret weight once for each of that event's interprets whose genre differs,
	 * ignoring case, from the entry's genre. It then adds the per-day weight times the whole days
	 * between that event and the requested date. Example: weights 1.5 and 0.1, and one near event
	 * ten days away with two interprets of which one differs, give 1.5 + 10 * 0.1 = 2.5.
	 */
	private double getPriorityGenre(Entry<String, Integer> entry, List<Event> nearEvents, Date eventDate,
			Configuration configuration) {
		double priority = 0.0;
		for (Event nearEvent : nearEvents) {
			Set<Interpret> interprets = nearEvent.getInterprets();
			for (Interpret interpret : interprets) {
				String entryGenre = entry.getKey();

				String interpretGenre = interpret.getGenre().getGenreType();
				if (!entryGenre.equalsIgnoreCase(interpretGenre)) {
					priority += configuration.getPriorityGenreInterpretEquals();
				}
			}
			Long nearEventTime = nearEvent.getStartDate().getTime();
			Long eventDateTime = eventDate.getTime();
			// Integer division drops part days: a gap of 36 hours counts as 1 day.
			Long dayDifference = Math.abs(nearEventTime - eventDateTime) / 1000 / 60 / 60 / 24;
			priority += dayDifference * configuration.getPriorityDayDifference();
		}
		return priority;
	}

	/**
	 * Same scoring as getPriorityGenre, but it compares interpret names instead of the interprets'
	 * genres.
	 */
	private double getPriorityInterpret(Entry<String, Integer> entry, List<Event> nearEvents, Date eventDate,
			Configuration configuration) {
		double priority = 0.0;
		for (Event nearEvent : nearEvents) {
			Set<Interpret> interprets = nearEvent.getInterprets();
			for (Interpret interpret : interprets) {
				String entryInterpret = entry.getKey();
				String interpretName = interpret.getInterpretName();
				if (!entryInterpret.equalsIgnoreCase(interpretName)) {
					priority += configuration.getPriorityGenreInterpretEquals();
				}
			}
			Long nearEventTime = nearEvent.getStartDate().getTime();
			Long eventDateTime = eventDate.getTime();
			Long dayDifference = Math.abs(nearEventTime - eventDateTime) / 1000 / 60 / 60 / 24;
			priority += dayDifference * configuration.getPriorityDayDifference();
		}
		return priority;
	}

	/**
	 * Returns an empty list for accounts with no fan. Priorities are written into the fetched
	 * Event objects in place before sorting, so the sort reads the new values.
	 */
	public List<Event> getRecommendedFanEvents(Account account) {
		Fan fan = account.getAcountFan();
		if (fan != null) {
			List<Event> eventsInRadius = this.eventRepository.getEventsInRadius(fan.getOwnCoords().getLatitude(),
					fan.getOwnCoords().getLongitude(), fan.getRecommendRadius(), new Date());

			this.getEventsPriorityByFanProfile(eventsInRadius, fan);
			// Ranked first, then the 20 best are kept.
			return eventsInRadius.stream().sorted(Comparator.comparing(Event::getPriority).reversed()).limit(20)
					.collect(Collectors.toList());
		}
		return new ArrayList<>();
	}

	/**
	 * Loads the configuration once and reuses it for every event.
	 */
	private void getEventsPriorityByFanProfile(List<Event> eventsInRadius, Fan fan) {
		Configuration configuration = this.configurationRepository.getOne(this.defaultConfigurationId);
		for (Event event : eventsInRadius) {
			getEventPriorityByFanProfile(event, fan, configuration);
		}
	}

	/**
	 * Adds up independent parts. The price, days-to-concert and day count parts are skipped when
	 * the fan left those fields null. The open air, interpret and genre parts are always added. A
	 * part that finds nothing adds 0.0.
	 */
	private void getEventPriorityByFanProfile(Event event, Fan fan, Configuration configuration) {
		Double priority = 0.0;

		if (fan.getMaxPrice() != null) {
			priority += getPriorityOnPrice(event, fan, configuration);
		}

		if (fan.getDayToConcert() != null) {
			priority += getPriorityOnDayToConcert(event, fan, configuration);
		}

		priority += getPriorityOnOpenAir(event.getOpenAir(), fan.getOpenAir(), configuration);

		if (fan.getDayCount() != null) {
			priority += getPriorityOnDayCount(event.getDayCount(), fan.getDayCount(), configuration);
		}

		priority += getPriorityByInterpret(event.getInterprets(), fan.getInterprets(), configuration);
		priority += getPriorityByGenre(event.getGenres(), fan.getGenres(), configuration);

		event.setPriority(priority);
	}

	/**
	 * Multiplies 1.0 by the genre weight once for each fan genre found among the event's genres;
	 * the break stops one fan genre from counting twice. Two matches with weight 2 give 4.0. With
	 * no match it returns 0.0 rather than the starting 1.0, so an unrelated event gains nothing.
	 */
	private Double getPriorityByGenre(Set<Genre> genresEvent, Set<Genre> genresFan, Configuration configuration) {
		Double priority = 1.0;
		boolean hasSameGenre = false;
		for (Genre genreF : genresFan) {
			for (Genre genreE : genresEvent) {
				if (genreF.getIdGenre().equals(genreE.getIdGenre())) {
					priority *= configuration.getPriorityGenre();
					hasSameGenre = true;
					break;
				}
			}
		}
		return hasSameGenre ? priority : 0.0;
	}

	/**
	 * Same product rule as getPriorityByGenre, matching interprets by id.
	 */
	private Double getPriorityByInterpret(Set<Interpret> interpretsEvent, Set<Interpret> interpretsFan,
			Configuration configuration) {
		Double priority = 1.0;
		boolean hasSameInterpret = false;
		for (Interpret interpretF : interpretsFan) {
			for (Interpret interpretE : interpretsEvent) {
				if (interpretE.getIdInterpret().equals(interpretF.getIdInterpret())) {
					priority *= configuration.getPriorityInterprets();
					hasSameInterpret = true;
					break;
				}
			}
		}

		return hasSameInterpret ? priority : 0.0;
	}

	/**
	 * An event shorter than the fan wants gives 0, equal length gives the full day count weight,
	 * and longer gives half of it: weight 4.0 gives 2.0.
	 */
	private Double getPriorityOnDayCount(Integer dayCountEvent, Integer dayCountFan, Configuration configuration) {
		Integer compare = dayCountEvent.compareTo(dayCountFan);

		if (compare < 0) {
			return 0.0;
		} else if (compare == 0) {
			return configuration.getPriorityDayCount();
		} else {
			return configuration.getPriorityDayCount() / 2;
		}
	}

	/**
	 * Matching values, both true or both false, earn the open air weight.
	 */
	private Double getPriorityOnOpenAir(Boolean openAirEvent, Boolean openAirFan, Configuration configuration) {
		return openAirEvent.equals(openAirFan) ? configuration.getPriorityOpenAir() : 0.0;
	}

	/**
	 * Adds the weight when the event starts before now plus the fan's day count: with 14, the
	 * event must start within the next 14 days. A null start date raises a NullPointerException,
	 * which is caught and scores 0.0.
	 */
	private Double getPriorityOnDayToConcert(Event event, Fan fan, Configuration configuration) {
		try {
			Double priority = 0.0;
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(event.getStartDate());
			Date startDate = calendar.getTime();
			calendar.setTime(new Date());
			calendar.add(Calendar.DAY_OF_YEAR, fan.getDayToConcert());
			Date maxStartDate = calendar.getTime();

			if (startDate.before(maxStartDate)) {
				priority += configuration.getPriorityDayToConcert();
			}

			return priority;

		} catch (NullPointerException e) {
			return 0.0;
		}
	}

	/**
	 * Checks the event's minimum and maximum price separately against the fan's limit; each one
	 * strictly below the limit adds the price weight, so at most twice the weight. Example: prices
	 * 20 and 60 against a limit of 50 add it once. A null price ends in the catch and returns 0.0,
	 * dropping any weight already added.
	 */
	private Double getPriorityOnPrice(Event event, Fan fan, Configuration configuration) {
		try {
			Double priority = 0.0;

			if (event.getMinPrice() < fan.getMaxPrice()) {
				priority += configuration.getPriorityPrice();
			}

			if (event.getMaxPrice() < fan.getMaxPrice()) {
				priority += configuration.getPriorityPrice();
			}

			return priority;
		} catch (NullPointerException e) {
			return 0.0;
		}
	}
}
