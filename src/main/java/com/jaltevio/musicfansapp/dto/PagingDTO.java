package com.jaltevio.musicfansapp.dto;

import com.jaltevio.musicfansapp.entity.City;
import com.jaltevio.musicfansapp.entity.Event;
import com.jaltevio.musicfansapp.entity.Genre;
import com.jaltevio.musicfansapp.entity.Interpret;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Request and answer of the paged lists; sorted holds {id, desc} pairs, the first one sorts.
 */
@Data
public class PagingDTO {

    private int page;
    private int pageSize;
    private int pages;
    private List<Map<String, String>> sorted = new ArrayList<>();

    private List<Interpret> interprets;
    private List<Genre> genres;
    private List<Event> events;
    private List<AccountAdminDTO> accounts;
    private List<City> cities;

}
