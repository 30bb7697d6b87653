/*
 * Spring Data JPA repository for City entities, offering a cached full list, lookups by id or
 * district, a row count, and a native query for the city nearest a coordinate.
 */
package com.jaltevio.musicfansapp.repository;

import com.jaltevio.musicfansapp.entity.City;

import java.util.List;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CityRepository extends JpaRepository<City, Integer> {

    /**
     * Only this no-argument list is cached under Cities, so later calls skip the database until
     * that cache is evicted; paged findAll is not cached.
     */
    @Override
    @Cacheable(value = "Cities")
    List<City> findAll();

    City findByIdCity(Integer idCity);

    /**
     * Native SQL using the database's own distance function; each row holds a city id and its
     * distance, and every row equal to the minimum is kept, so ties yield several rows.
     */
    @Query(value = "SELECT c.id_city, distance(cd1.latitude, cd1.longitude, :latitude, :longitude) as distance " +
            "from city c join coords cd1 on c.coords_id_coords = cd1.id_coords " +
            "having distance = (SELECT min(distance(cd2.latitude, cd2.longitude, :latitude, :longitude))" +
            "from City ct join coords cd2 on ct.coords_id_coords = cd2.id_coords) ", nativeQuery = true)
    List<Object[]> findNearestCityByCoords(@Param("latitude") double latitude, @Param("longitude") double longitude);

    @Query("SELECT count(c) from City c")
    long getCityCount();

    List<City> findAllByDistrict(String district);
}
