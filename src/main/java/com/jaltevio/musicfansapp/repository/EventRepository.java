/*
 * Spring Data JPA repository for Event entities, holding date-window and radius queries, organizer
 * listings, a paged future-event listing and an organizer ownership check.
 */
package com.jaltevio.musicfansapp.repository;

import com.jaltevio.musicfansapp.entity.Event;
import com.jaltevio.musicfansapp.entity.Organizer;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface EventRepository extends JpaRepository<Event, Integer> {

    /**
     * BETWEEN includes both bounds, so an event starting exactly at minDate or at maxDate is
     * returned.
     */
    @Query("SELECT e FROM Event e where e.startDate BETWEEN :minDate AND :maxDate")
    List<Event> getEventsNearDate(@Param("minDate") Date minDate, @Param("maxDate") Date maxDate);

    /**
     * The left join keeps only events that have no RecommendedEvent row yet; both the distance
     * bound and the start date bound are strict.
     */
    @Query("SELECT e from Event e left join RecommendedEvent re ON e.idEvent = re.event.idEvent WHERE re.event IS NULL and function('distance', e.ownCoords.latitude, e.ownCoords.longitude, :latitude, :longitude) < :distance and e.startDate > :startDate")
    List<Event> getEventsInRadius(@Param("latitude") double latitude, @Param("longitude") double longitude, @Param("distance") int distance, @Param("startDate") Date startDate);

    @Query("select e from Event e where e.organizer = :organizer order by e.startDate")
    List<Event> findMyEventsWithHistory(@Param("organizer") Organizer organizer);

    /**
     * Unlike the history variant, events starting before actualDate are dropped; both queries
     * order by start date ascending.
     */
    @Query("select e from Event e where e.organizer = :organizer and e.startDate >= :actualDate order by e.startDate")
    List<Event> findMyEvents(@Param("organizer") Organizer organizer, @Param("actualDate") Date actualDate);

    Page<Event> findEventsByStartDateAfter(Date startDate, Pageable pageable);

    boolean existsByIdEventAndOrganizer(Integer idEvent, Organizer organizer);

}
