/*
 * Repository for Fan entities whose one query finds fans within a distance of a point, measured by
 * the database distance function, who accept a given price.
 */
package com.jaltevio.musicfansapp.repository;

import com.jaltevio.musicfansapp.entity.Fan;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface FanRepository extends JpaRepository<Fan, Integer> {

    /**
     * A fan with maxPrice 300 matches price 300 but not 301; a fan exactly at the distance bound
     * is excluded.
     */
    @Query("SELECT f from Fan f WHERE function('distance', f.ownCoords.latitude, f.ownCoords.longitude, :latitude, :longitude) < :distance AND :price <= f.maxPrice")
    List<Fan> getFanByDistanceAndPrice(@Param("latitude") double latitude, @Param("longitude") double longitude, @Param("distance") int distance, @Param("price") Integer price);
}
