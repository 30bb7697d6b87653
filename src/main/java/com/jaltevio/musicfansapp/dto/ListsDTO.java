/*
 * Groups the genre, interpret and city lists into one object, with Lombok @Data supplying getters,
 * setters, equals and toString.
 */
package com.jaltevio.musicfansapp.dto;

import com.jaltevio.musicfansapp.entity.City;
import com.jaltevio.musicfansapp.entity.Genre;
import com.jaltevio.musicfansapp.entity.Interpret;

import java.util.List;

import lombok.Data;

@Data
public class ListsDTO {

    private List<Genre> genres;

    private List<Interpret> interprets;

    private List<City> cities;

}
