/*
 * Builds the organizer's profile view from an Account: name fields from the account, and
 * recommendation radius, price, week settings and coordinates from its Organizer record.
 */
package com.jaltevio.musicfansapp.dto;

import com.jaltevio.musicfansapp.entity.Account;
import com.jaltevio.musicfansapp.entity.Coords;
import com.jaltevio.musicfansapp.entity.Organizer;

import lombok.Data;

/**
 * Organizer's profile with the fields UpdateAccountDTO posts back; maxPrice is the recommendPrice.
 */
@Data
public class AccountOrganizerDTO {

    private String email;
    private String name;
    private String surname;
    private Integer recommendRadius;
    private Integer maxPrice;
    private Integer nextWeekCount;
    private Integer weekRange;
    private Coords ownCoords;

    public AccountOrganizerDTO(Account account) {
        // Only an account with an Organizer record can be passed in; if it is null the first
        // organizer getter throws.
        Organizer organizer = account.getAccountOrganizer();
        this.email = account.getEmail();
        this.name = account.getName();
        this.surname = account.getSurname();
        this.recommendRadius = organizer.getRecommendRadius();
        // Stored under maxPrice, the same name the fan view uses for its price limit.
        this.maxPrice = organizer.getRecommendPrice();
        this.nextWeekCount = organizer.getNextWeekCount();
        this.weekRange = organizer.getWeekRange();
        this.ownCoords = organizer.getOwnCoords();
    }
}
