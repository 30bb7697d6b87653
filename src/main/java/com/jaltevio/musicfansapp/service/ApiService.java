/*
 * Updates account profiles, lists cities, pages and inserts interprets, and sends HTML e-mail
 * through the Spring mail sender. sendEmail is the one sending path: the daily sendNotice job, the
 * interpret-request mail to admins and the other services all call it, and they get true or false
 * back instead of an exception. The scheduled job builds two one-day windows, tomorrow and the
 * seventh day from today, loads the recommended events in each and mails every linked account.
 */
package com.jaltevio.musicfansapp.service;

import com.jaltevio.musicfansapp.dto.PagingDTO;
import com.jaltevio.musicfansapp.dto.UpdateAccountDTO;
import com.jaltevio.musicfansapp.entity.Account;
import com.jaltevio.musicfansapp.entity.City;
import com.jaltevio.musicfansapp.entity.Event;
import com.jaltevio.musicfansapp.entity.Fan;
import com.jaltevio.musicfansapp.entity.Interpret;
import com.jaltevio.musicfansapp.entity.Organizer;
import com.jaltevio.musicfansapp.entity.RecommendedEvent;
import com.jaltevio.musicfansapp.repository.AccountRepository;
import com.jaltevio.musicfansapp.repository.CityRepository;
import com.jaltevio.musicfansapp.repository.InterpretRepository;
import com.jaltevio.musicfansapp.repository.RecommendedEventRepository;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.mail.MailException;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessagePreparator;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class ApiService {

    @Autowired
    private AccountRepository accountRepository;

    @Autowired
    private RecommendedEventRepository recommendedEventRepository;

    @Autowired
    private InterpretRepository interpretRepository;

    @Autowired
    private CityRepository cityRepository;

    @Autowired
    private JavaMailSender javaMailSender;

    @Value("${spring.mail.username}")
    private String mailFrom;

    private static final Logger logger = LoggerFactory.getLogger(ApiService.class);

    /**
     * Copies the edited profile onto the given account and persists it with one save. Name and
     * surname are always copied. The remaining DTO fields go to either the fan profile or the
     * organizer profile, chosen by account.isFan(), and the other profile is left untouched.
     */
    public void saveAccount(Account account, UpdateAccountDTO updateAccountDTO) {
        account.setName(updateAccountDTO.getName());
        account.setSurname(updateAccountDTO.getSurname());
        if(account.isFan()) {
            Fan fan = account.getAcountFan();
            // An account without a fan profile yet gets a new one, which is attached below and
            // stored by the account's save.
            if(fan == null)
                fan = new Fan();
            fan.setDayCount(updateAccountDTO.getDayCount());
            fan.setDayToConcert(updateAccountDTO.getDayToConcert());
            fan.setGenres(updateAccountDTO.getGenres());
            fan.setInterprets(updateAccountDTO.getInterprets());
            fan.setMaxPrice(updateAccountDTO.getMaxPrice());
            fan.setRecommendRadius(updateAccountDTO.getRecommendRadius());
            fan.setOpenAir(updateAccountDTO.getOpenAir());
            fan.setOwnCoords(updateAccountDTO.getOwnCoords());
            account.setAcountFan(fan);
        } else {
            Organizer organizer = account.getAccountOrganizer();
            if(organizer == null)
                organizer = new Organizer();
            organizer.setOwnCoords(updateAccountDTO.getOwnCoords());
            organizer.setRecommendRadius(updateAccountDTO.getRecommendRadius());
            organizer.setNextWeekCount(updateAccountDTO.getNextWeekCount());
            organizer.setWeekRange(updateAccountDTO.getWeekRange());
            // The organizer's recommended price is taken from the DTO's maxPrice value, the same
            // field a fan's maximum price comes from.
            organizer.setRecommendPrice(updateAccountDTO.getMaxPrice());
            account.setAccountOrganizer(organizer);
        }

        accountRepository.save(account);
    }

    public List<City> getCities(){
        return cityRepository.findAll();
    }

    //send notice when event is date of day or week to this date
    //run every day at 6 AM
    @Scheduled(cron = "0 0 6 * * *")
    public void sendNotice () {
        // 1) setDate every day - for 1 day create minDate (date of tomorrow with time 0:00 AM) and maxDate (date of next day as minDate with time 0:00 AM)
        // 2) get all events between minDate and maxDate

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Clearing hour, minute, second and millisecond moves the calendar to midnight today, so
        // both windows cover whole calendar days whatever time the job actually runs.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: a run on day D gives minDate = D+1 00:00 and, after the next add, maxDate = D+2
        // 00:00, which is the whole of tomorrow.
        calendar.add(Calendar.DATE, 1);
        Date minDate = calendar.getTime();
        calendar.add(Calendar.DATE, 1);
        Date maxDate = calendar.getTime();
        List<RecommendedEvent> recommendedEventsTomorrow = recommendedEventRepository.findEventInDay(minDate, maxDate);

        // the calendar stands at the day after tomorrow, 5 days more is the 7th day from today
        calendar.add(Calendar.DATE, 5);
        minDate = calendar.getTime();
        calendar.add(Calendar.DATE, 1);
        maxDate = calendar.getTime();
        List<RecommendedEvent> recommendedEventsForWeek = recommendedEventRepository.findEventInDay(minDate, maxDate);

        // The boolean selects the wording, with true for the tomorrow list and false for the
        // seven-day list; each link is mailed to its own account.
        for(RecommendedEvent recommendedEvent : recommendedEventsTomorrow) {
            createAndSendNotice(recommendedEvent, true);
        }

        for(RecommendedEvent recommendedEvent : recommendedEventsForWeek) {
            createAndSendNotice(recommendedEvent, false);
        }

    }


    /**
     * Builds the Czech HTML reminder for one recommended event and mails it to the account that
     * owns the link. A failed send is only logged, nothing is retried, and the caller's loop goes
     * on with the next event.
     */
    private void createAndSendNotice(RecommendedEvent recommendedEvent, boolean tomorrow) {
        Calendar calendar = Calendar.getInstance();

        Event event = recommendedEvent.getEvent();
        String subject = "Upozornění na událost - " + event.getEventName();

        String day = new SimpleDateFormat("dd. MM. yyyy").format(event.getStartDate());
        String time = new SimpleDateFormat("HH:mm").format(event.getStartDate());
        String moreDays = "";
        // Multi-day events also state their last day, which is the start plus dayCount - 1 days,
        // so a 3-day event starting on day S ends on S+2. A dayCount of 1 or less adds nothing.
        if(event.getDayCount() > 1) {
            calendar.setTime(event.getStartDate());
            calendar.add(Calendar.DATE, event.getDayCount() - 1);
            moreDays = "Událost trvá až do " + new SimpleDateFormat("dd. MM. yyyy").format(calendar.getTime()) + ". ";
        }
        String when = tomorrow ? "již zítra " : "za 7 dní ";

        String content =
                "<html>\n" +
                        "<body>\n" +
                        "<p>Dobrý den, <br/> rádi bychom Vás upozornili, že "+ when +" proběhne událost, kterou jste si přidali do svého seznamu na portálu pro hudební fanoušky. </p>\n" +
                        "<p>Událost se koná dne " + day + " od " + time +" ve městě "+ event.getCity().getCityName() +"." + moreDays + " Zkontrolujte, že máte vyřízeno vše potřebné, aby Vám tato událost neunikla.</p>\n" +
                        "\n" +
                        "<p>Přejeme hezký den</p>\n" +
                        "<p>Portál pro hudební fanoušky</p>\n" +
                        "</body>\n" +
                        "</html>";

        Account account = recommendedEvent.getAccount();
        if(!sendEmail(account.getEmail(), subject, content)) {
            logger.error("Nastala chyba při odeslání emailu o události na účet" + account.getEmail());
        }
    }

    /**
     * Sends one UTF-8 HTML message to a single recipient and returns true on success. The
     * preparator's prepare method runs inside javaMailSender.send, so recipient, sender and
     * subject are only set while sending. A MailException is printed to standard error and turned
     * into false, and the caller decides whether to log it.
     */
    public boolean sendEmail(String to, String subject, String content) {
        MimeMessagePreparator preparator = new MimeMessagePreparator() {
            public void prepare(MimeMessage mimeMessage) throws Exception {
                mimeMessage.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
                mimeMessage.setFrom(new InternetAddress(mailFrom , "Music Event Nearby"));
                mimeMessage.setSubject(subject);
                mimeMessage.setContent(content, "text/html; charset=utf-8");
            }
        };

        try {
            javaMailSender.send(preparator);
           return true;
        } catch (MailException ex) {
            // simple log
            System.err.println(ex.getMessage());
            return false;
        }
    }


    /**
     * Fills the caller's DTO with one page of interprets plus the total page count and returns
     * that same object. The page is sorted by interpretName unless the DTO asks for another order.
     */
    public PagingDTO getInterprets(PagingDTO pagingDTO){
        Pageable pageable = createPageable(pagingDTO, "interpretName");
        Page<Interpret> interprets = interpretRepository.findAll(pageable);
        pagingDTO.setInterprets(interprets.getContent());
        pagingDTO.setPages(interprets.getTotalPages());

        return pagingDTO;
    }

    /**
     * Stores the interpret with its admin-confirmed flag set to adminInserted. Only a non-admin
     * insert triggers the request mail to admins. The mail is sent after the save, so a mail
     * failure leaves the stored interpret in place.
     */
    public void insertInterpret(Interpret interpret, boolean adminInserted) {
        interpret.setAdminConfirmed(adminInserted);
        interpretRepository.save(interpret);

        if(!adminInserted) {
            createAndSendEmailAboutInterpretInsert(interpret);
        }
    }


    private void createAndSendEmailAboutInterpretInsert(Interpret interpret) {
        String subject = "Požadavek na interpreta";
        String content =
                "<html>\n" +
                        "<body>\n" +
                        "<p>Dobrý den, <br/> rádi bychom Vás upozornili, že byl vložen požadavek na vložení nového interpreta "+ interpret.getInterpretName() +". Prosímte o zkontrolování a validaci interpreta, případně provést úpravy a interpreta vložit do databáze. <br/> Děkujeme</p>\n" +
                        "\n" +
                        "<p>Přejeme hezký den</p>\n" +
                        "<p>Portál pro hudební fanoušky</p>\n" +
                        "</body>\n" +
                        "</html>";


        // Every admin gets a separate copy, and with no admins nothing is sent. A failed address
        // is logged and the loop continues with the rest.
        List<Account> adminAccounts = accountRepository.getAdmins();

        for(Account admin : adminAccounts) {
            if(!sendEmail(admin.getEmail(), subject, content)) {
                logger.error("Nastala chyba při odesílání zprávy o vložení nového interpreta na e-mail : " + admin.getEmail());
            }
        }
    }

    /**
     * Turns the DTO's page number, page size and optional sort request into a Spring PageRequest.
     * Only the first entry of the sorted list counts: its id value names the property and its desc
     * value picks the direction. With an empty list, defaultSort is used in ascending order.
     */
    public Pageable createPageable(PagingDTO pagingDTO, String defaultSort) {

        int page = pagingDTO.getPage();
        int pageSize = pagingDTO.getPageSize();
        Sort sort = Sort.by(defaultSort).ascending();
        if (!pagingDTO.getSorted().isEmpty()) {
            String sortedAtribute = pagingDTO.getSorted().get(0).get("id");
            String atributeSort = pagingDTO.getSorted().get(0).get("desc");
            // Example: an entry with id = eventName and desc = TRUE sorts by eventName descending.
            // A desc of false, or any other text, sorts ascending.
            boolean isDesc = atributeSort.equalsIgnoreCase("true");
            sort = isDesc ? Sort.by(sortedAtribute).descending() : Sort.by(sortedAtribute).ascending();
        }
        return PageRequest.of(page, pageSize, sort);
    }
}
