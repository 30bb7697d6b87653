/*
 * Repository for Genre entities: lookup by genre type or id, and the paged full list that
 * AdminService.getGenres fills its PagingDTO from.
 */
package com.jaltevio.musicfansapp.repository;

import com.jaltevio.musicfansapp.entity.Genre;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface GenreRepository extends JpaRepository<Genre, Integer> {

    Genre getGenreByGenreType(String genreType);

    Genre findByIdGenre(Integer idGenre);

    @Override
    Page<Genre> findAll(Pageable pageable);
}
