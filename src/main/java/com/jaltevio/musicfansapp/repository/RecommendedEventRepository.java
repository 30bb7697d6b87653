/*
 * Repository for RecommendedEvent rows linking events to accounts: an account's liked upcoming
 * events, recommendations in a date window, an event's recommendations, and an ownership check.
 */
package com.jaltevio.musicfansapp.repository;

import com.jaltevio.musicfansapp.entity.Account;
import com.jaltevio.musicfansapp.entity.Event;
import com.jaltevio.musicfansapp.entity.RecommendedEvent;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface RecommendedEventRepository extends JpaRepository<RecommendedEvent, Long> {

    /**
     * Takes the account id rather than the entity; keeps only liked rows starting at actualDate or
     * later, ordered by start date, then priority.
     */
    @Query("select r from RecommendedEvent r join r.account a where a.idAccount = :account and r.liked=true and r.event.startDate >= :actualDate order by r.event.startDate, r.priority")
    List<RecommendedEvent> findMyEvents(@Param("account") Integer account, @Param("actualDate") Date actualDate);

    @Query("select r from RecommendedEvent r join r.event e where e.startDate BETWEEN :minDate AND :maxDate")
    List<RecommendedEvent> findEventInDay(@Param("minDate") Date minDate, @Param("maxDate") Date maxDate);

    List<RecommendedEvent> findRecommendedEventByEvent(Event event);

    boolean existsByIdRecommendedEventAndAccount(Long idRecommendedEvent, Account account);
}
