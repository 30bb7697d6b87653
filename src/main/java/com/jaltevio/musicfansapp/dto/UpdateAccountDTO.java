/*
 * Carries the editable account and preference fields as one bean, so a single object can describe
 * an account update; the boxed types let any field be left null.
 */
package com.jaltevio.musicfansapp.dto;

import com.jaltevio.musicfansapp.entity.Coords;
import com.jaltevio.musicfansapp.entity.Genre;
import com.jaltevio.musicfansapp.entity.Interpret;

import java.util.Set;

import lombok.Data;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString for every field.
 */
@Data
public class UpdateAccountDTO {

    private String name;
    private String surname;
    private Integer recommendRadius;
    private Integer maxPrice;
    private Integer minPrice;
    private Integer dayToConcert;
    private Integer dayCount;
    private Set<Interpret> interprets;
    private Set<Genre> genres;
    private Boolean openAir;
    private Coords ownCoords;
    private Integer nextWeekCount;
    private Integer weekRange;
}
