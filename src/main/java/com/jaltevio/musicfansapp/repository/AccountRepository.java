/*
 * Spring Data JPA repository for Account entities keyed by Long: it finds an account by email for
 * login, pages through all accounts, and lists accounts whose joined role is named ROLE_ADMIN.
 */
package com.jaltevio.musicfansapp.repository;

import com.jaltevio.musicfansapp.entity.Account;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface AccountRepository extends JpaRepository<Account, Long> {

    Account findByEmail(@Param("email") String email);

    @Override
    Page<Account> findAll(Pageable pageable);

    @Query("select a from Account a join a.role r where r.roleName = 'ROLE_ADMIN'")
    List<Account> getAdmins();
}
