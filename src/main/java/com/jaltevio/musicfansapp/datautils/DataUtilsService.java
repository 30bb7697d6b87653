/*
 * Turns rows of strings into City entities with Coords attached and stores all of them through
 * CityRepository in a single saveAll call. The same list that was saved is returned.
 */
package com.jaltevio.musicfansapp.datautils;

import com.jaltevio.musicfansapp.entity.City;
import com.jaltevio.musicfansapp.entity.Coords;
import com.jaltevio.musicfansapp.repository.CityRepository;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataUtilsService {

    @Autowired
    private CityRepository cityRepository;

    public List<City> importCities(List<List<String>> cities) {

        final List<City> cityList = new ArrayList<>();
        // Expected columns per row are 0 city name, 1 district, 2 region, 3 latitude, 4 longitude.
        // A row with fewer than five columns or a non-numeric coordinate throws, which stops the
        // import before anything is saved.
        for (List<String> city : cities) {

            final Double latitude = Double.parseDouble(city.get(3));
            final Double longitude = Double.parseDouble(city.get(4));
            final Coords coords = new Coords();
            coords.setLongitude(longitude);
            coords.setLatitude(latitude);
            final String cityName = city.get(0);
            final String district = city.get(1);
            final String region = city.get(2);
            final City newCity = new City();
            newCity.setCityName(cityName);
            newCity.setDistrict(district);
            newCity.setRegion(region);
            newCity.setCoords(coords);
            cityList.add(newCity);
        }
        // Saving happens once after the loop, so nothing is stored unless every row parsed.
        this.cityRepository.saveAll(cityList);
        return cityList;
    }
}
