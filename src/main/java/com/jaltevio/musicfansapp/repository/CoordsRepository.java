/*
 * Spring Data repository for Coords with one extra JPQL query that keeps the points inside a
 * radius.
 */
package com.jaltevio.musicfansapp.repository;

import com.jaltevio.musicfansapp.entity.Coords;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * function('distance', ...) hands the call to a database function of that name, so the schema must
 * define it. The comparison is strict, so a point exactly distance away is left out.
 */
public interface CoordsRepository extends JpaRepository<Coords, Integer> {

    /**
     * Coords strictly closer than distance kilometres to the point.
     */
    @Query("SELECT c from Coords c WHERE function('distance', c.latitude, c.longitude, :latitude, :longitude) < :distance")
    List<Coords> getCoordsByDistance(@Param("latitude") double latitude, @Param("longitude") double longitude, @Param("distance") int distance);
}
