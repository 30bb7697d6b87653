/*
 * Repository for Configuration rows whose getOne lookups are cached under Configurations, a cache
 * that AdminService.updateConfiguration clears on each save.
 */
package com.jaltevio.musicfansapp.repository;

import com.jaltevio.musicfansapp.entity.Configuration;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface ConfigurationRepository extends JpaRepository<Configuration, Integer> {

    @Override
    @Cacheable(value = "Configurations")
    Configuration getOne(Integer id);
}
