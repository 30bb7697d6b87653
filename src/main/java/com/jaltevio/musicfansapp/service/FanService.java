package com.jaltevio.musicfansapp.service;

import com.jaltevio.musicfansapp.entity.Account;
import com.jaltevio.musicfansapp.entity.RecommendedEvent;
import com.jaltevio.musicfansapp.repository.RecommendedEventRepository;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FanService {

    @Autowired
    private RecommendedEventRepository recommendedEventRepository;

    /**
     * Připojení fanouška k událostí
     * @param account - logovaný fanoušek
     * @param recommendedEvent
     */
    public void insertRecommendedEvent(Account account, RecommendedEvent recommendedEvent){
        recommendedEvent.setIdRecommendedEvent(null); //vždy nová položka, nikdy cizí uložená
        recommendedEvent.setAccount(account);
        recommendedEvent.setSendNotice(false); //před odesláním e-mailu upozornění na účast na události
        recommendedEventRepository.save(recommendedEvent);
    }

    /**
     * Uložení položky RecommendedEvent když bylo odesláno upozornění na účast na události
     * @return false, pokud uložená položka nepatří účtu, který je v ní nastaven
     */
    public boolean saveSendingNotice(RecommendedEvent recommendedEvent){
        if (!recommendedEventRepository.existsByIdRecommendedEventAndAccount(recommendedEvent.getIdRecommendedEvent(), recommendedEvent.getAccount()))
            return false;
        recommendedEventRepository.save(recommendedEvent);
        return true;
    }

    /**
     * Vrací všechny události fanouška
     * @param idAccount id logovaného fanouška
     */
    public List<RecommendedEvent> getMyEvents(Integer idAccount) {
        return recommendedEventRepository.findMyEvents(idAccount, new Date());
    }
}
