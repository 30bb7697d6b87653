/*
 * Repository for AppRole entities whose one query fetches the role with a given roleName,
 * returning a single AppRole, or null when none matches.
 */
package com.jaltevio.musicfansapp.repository;

import com.jaltevio.musicfansapp.entity.AppRole;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface RoleRepository extends JpaRepository<AppRole, Integer> {

    @Query("SELECT r FROM AppRole r WHERE r.roleName in :roleName")
    AppRole findByRoleName(@Param("roleName") String roleName);
}
