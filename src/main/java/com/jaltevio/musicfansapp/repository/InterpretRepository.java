/*
 * Repository for Interpret entities serving admin screens: a paged listing, paged interprets still
 * awaiting confirmation, confirmed ones, and those of a genre, which AdminService.deleteGenre
 * checks before deleting.
 */
package com.jaltevio.musicfansapp.repository;

import com.jaltevio.musicfansapp.entity.Genre;
import com.jaltevio.musicfansapp.entity.Interpret;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface InterpretRepository extends JpaRepository<Interpret, Integer> {

    Interpret getInterpretByInterpretName(String interpretName);

    @Override
    Page<Interpret> findAll(Pageable pageable);

    Page<Interpret> findAllByAdminConfirmedFalse(Pageable pageable);

    List<Interpret> findAllByAdminConfirmedTrue();

    List<Interpret> findAllByGenre(Genre genre);
}
