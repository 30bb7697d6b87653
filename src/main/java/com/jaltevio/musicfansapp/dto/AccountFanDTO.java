/*
 * Builds the fan's profile view from an Account. The name fields come from the account itself, and
 * the recommendation settings, home coordinates, genres and interprets come from its Fan record.
 * Lombok's @Data gives the getters for the JSON answer and the setters for binding.
 */
package com.jaltevio.musicfansapp.dto;

import com.jaltevio.musicfansapp.entity.Account;
import com.jaltevio.musicfansapp.entity.Coords;
import com.jaltevio.musicfansapp.entity.Fan;
import com.jaltevio.musicfansapp.entity.Genre;
import com.jaltevio.musicfansapp.entity.Interpret;

import java.util.Set;

import lombok.Data;

/**
 * Fan's profile with the fields UpdateAccountDTO posts back.
 */
@Data
public class AccountFanDTO {

    private String email;
    private String name;
    private String surname;
    private Integer recommendRadius;
    private Integer maxPrice;
    private Integer dayToConcert;
    private Integer dayCount;
    private Boolean openAir;
    private Coords ownCoords;
    private Set<Genre> genres;
    private Set<Interpret> interprets;

    public AccountFanDTO(Account account) {
        // The account must have a Fan record; for an account without one this is null and the
        // first fan getter below throws.
        Fan fan = account.getAcountFan();
        this.email = account.getEmail();
        this.name = account.getName();
        this.surname = account.getSurname();
        this.recommendRadius = fan.getRecommendRadius();
        this.maxPrice = fan.getMaxPrice();
        this.dayToConcert = fan.getDayToConcert();
        this.dayCount = fan.getDayCount();
        this.openAir = fan.getOpenAir();
        this.ownCoords = fan.getOwnCoords();
        this.genres = fan.getGenres();
        this.interprets = fan.getInterprets();
    }
}
