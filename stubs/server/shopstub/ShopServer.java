// Stand-in for the shop's web API (the real service is not available): serves every ApiService
// endpoint and the two payment addresses under /api/ from in-memory state seeded from
// shop-data.json. The payment addresses stand in for the billing gateway and answer unpaid unless
// a test calls setGatewayPaid(true).
package shopstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class ShopServer {
    /** The key the native stand-in's nativeKey1() returns; books are encoded with book id + it. */
    public static final String BOOK_KEY = "baghstore-standin-key";

    // ---- state, as in shop-data.json ----
    static class Data { Settings settings; List<Category> categories; List<Writer> writers; List<Book> books;
        List<User> users; List<Banner> banners; List<News> news; List<Product> products; List<Code> discount_codes;
        List<ChargeOption> charges; List<Comment> comments; List<Group> groups; List<Notice> notices; }
    static class Settings { String latest_version, update_url, update_message, support_url, custom_category; int per_page, next_id; }
    static class Category { String id, name; }
    static class Writer { int id, likes; String name, nick, bio; }
    static class Book { int id, off, sales; long price; String name, title, description, summary, date, updated, version;
        List<Integer> writers; List<String> categories, text; }
    static class Owned { int book; String type, version; boolean active = true; }
    static class User { String phone, name = "", nick = "", gender = "", email = "", age = "", serial = "", blocked, code;
        long wallet; boolean dark; List<String> tokens = new ArrayList<>(); List<Integer> basket = new ArrayList<>();
        List<Owned> library = new ArrayList<>(); Map<String, String> pages = new HashMap<>(), device = new HashMap<>();
        Set<String> used_codes = new HashSet<>(); Set<Integer> liked_writers = new HashSet<>(); List<String> charges = new ArrayList<>(); }
    static class Banner { String id, url; }
    static class News { String id, text, book; }
    static class Product { String kind, name, price, url; }
    static class Code { String code; int percent; boolean active; }
    static class ChargeOption { String id; long amount, gift; }
    static class Comment { int id, book; float rate; String user, text, date; Set<String> likes = new HashSet<>(); List<Reply> replies = new ArrayList<>(); }
    static class Reply { int id; String user, text, date; Set<String> likes = new HashSet<>(); }
    static class Group { int id; String user, subject, date; List<Msg> messages = new ArrayList<>(); }
    static class Msg { String text, sender, date; boolean read; }
    static class Notice { String user, title, text, date; Set<String> read_by = new HashSet<>(); }

    // ---- answers: field names are the app's JSON names ----
    record Success(boolean success) {}
    record Setting(boolean success, boolean user_dark_mode, int count_notice, int count_message, String custom_category_name, int message, boolean valid_user_name) {}
    record BasketInfo(String user_wallet_amount, String discount_price, boolean validation_discount, String price_all, String profit) {}
    record BookItem(String book_id, String book_name, String writer_name, String book_price, String discount, String discount_percent, String book_img) {}
    record BookInfo(String condition_book_type, boolean update, String book_name, String book_version, String book_price, String discount,
                    String discount_percent, String book_img, String book_image_background, String book_description, String book_summery,
                    float book_rate_info, String book_rate_info_count, boolean user_book_rate, boolean valid_username, String category_name) {}
    record PdfInfo(String book_file, String user_book_page, String book_password, String book_version, String user_password) {}
    record CommentOut(int count_like, float comment_rate, String comment_date, String count_reply, String comment_id, boolean user_like_comment,
                      String user_name, String comment_description, List<ReplyOut> reply) {}
    record ReplyOut(String comment_reply_id, String user_like_reply, int count_like, String user_name, String date, String description) {}
    record WriterDetails(String writer_id, String writer_name, String writer_biography, String writer_image, int count_writer_like, boolean user_like) {}
    record WriterItem(String user_like, String writer_biography, String writer_id, String writer_image, int count_writer_like, String writer_name, String writer_nike_name) {}
    record LibraryItem(String book_id, String condition, String user_password, String book_password, String book_file, String book_version,
                       String user_book_page, String book_name, String writer_name, String book_img, String user_book_type) {}
    record GroupOut(int message_group_id, String message_group_subject, String message_group_date) {}
    record MessageOut(String message_description, String message_sender, String message_date) {}
    record NoticeOut(String notice_title, String notice_text, String notice_date) {}
    record EditResult(String result) {}
    record SignIn(boolean success, String url, String message) {}
    record SignUp(boolean success, String token) {}
    record Splash(boolean update_app, String url, String message, boolean success) {}
    record WalletInfo(String user_wallet_amount, List<ChargeOut> charge_list) {}
    record ChargeOut(String id, String charge_amount, String charge_amount_gift) {}
    record Page<T>(List<T> items, int last_page, int per_page, int total) {}
    record BannerOut(String banner_id, String banner_image_url, String banner_url, String success) {}
    record CategoryOut(boolean success, String category_id, String category_name) {}
    record NewsOut(String news_id, String news_text, String book_id, String image_url) {}
    record ProductOut(String image, String name, String price, String url) {}
    record Profile(String user_age, String user_email, String user_gender, String user_name, String user_nick_name, String wallet_amount) {}
    record MainData(List<BannerOut> banner, List<CategoryOut> category, List<BookItem> custom, List<BookItem> free, List<BookItem> monetary,
                    @SerializedName("new") List<BookItem> newest, List<NewsOut> news, List<ProductOut> physical_book, List<BookItem> popular,
                    List<WriterItem> writer, Setting setting, Profile profile, List<ProductOut> stationery, boolean success) {}
    record Raw(int status, String type, byte[] bytes) {}

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final Random random = new Random();
    private Data d;
    private Map<String, User> users;
    private Map<Integer, Book> books;
    private boolean gatewayPaid;

    private ShopServer(HttpServer server) {
        this.server = server;
        reset();
    }

    public static ShopServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ShopServer shop = new ShopServer(http);
            http.createContext("/api/", shop::handle);
            http.start();
            return shop;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/api/"; }
    public void stop() { server.stop(0); }

    /** Reseeds all state from shop-data.json and makes the gateway unpaid again. */
    public synchronized void reset() {
        InputStream resource = ShopServer.class.getResourceAsStream("shop-data.json");
        try (InputStream in = resource != null ? resource : Files.newInputStream(Path.of("stubs/server/shopstub/shop-data.json"))) {
            d = GSON.fromJson(new InputStreamReader(in, UTF_8), Data.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        users = new LinkedHashMap<>();
        d.users.forEach(u -> users.put(u.phone, u));
        books = new LinkedHashMap<>();
        d.books.forEach(b -> books.put(b.id, b));
        gatewayPaid = false;
    }

    // ---- accessors for tests ----
    public synchronized void setGatewayPaid(boolean paid) { gatewayPaid = paid; }
    public synchronized void setLatestVersion(String version) { d.settings.latest_version = version; }
    public synchronized String lastCode(String phone) { User u = users.get(phone); return u == null ? null : u.code; }
    /** Creates the user if new (as sign-in does) and issues a token as sign-up does. */
    public synchronized String signInUser(String phone) { return newToken(users.computeIfAbsent(phone, this::newUser)); }
    public synchronized List<String> basket(String phone) { return ids(users.get(phone).basket.stream()); }
    /** Ids of the active books of the user's library; deactivated ones are left out. */
    public synchronized List<String> library(String phone) {
        return ids(users.get(phone).library.stream().filter(o -> o.active).map(o -> o.book));
    }
    public synchronized long wallet(String phone) { return users.get(phone).wallet; }
    public synchronized String savedPage(String phone, String bookId) { return users.get(phone).pages.get(bookId); }
    public synchronized boolean likesWriter(String phone, int writerId) { return users.get(phone).liked_writers.contains(writerId); }
    /** Texts of a book's comments, newest first. */
    public synchronized List<String> comments(String bookId) {
        return comments(Integer.parseInt(bookId)).stream().map(c -> c.text).toList();
    }
    /** Likes of a comment or reply id. */
    public synchronized int likes(String id) {
        for (Comment c : d.comments) {
            if (String.valueOf(c.id).equals(id)) return c.likes.size();
            for (Reply r : c.replies) if (String.valueOf(r.id).equals(id)) return r.likes.size();
        }
        return -1;
    }
    public synchronized List<String> messageGroups(String phone) {
        return groups(phone).stream().map(g -> g.subject).toList();
    }
    public synchronized List<String> messages(String phone, String subject) {
        return groups(phone).stream().filter(g -> g.subject.equals(subject)).flatMap(g -> g.messages.stream())
                .map(m -> m.text).toList();
    }
    public synchronized Map<String, String> profile(String phone) {
        User u = users.get(phone);
        return Map.of("user_name", u.name, "user_nick_name", u.nick, "user_gender", u.gender, "user_email", u.email,
                "user_age", u.age, "user_dark_mode", String.valueOf(u.dark));
    }
    /** The plain PDF of a book, before encoding. */
    public synchronized byte[] bookPdf(String bookId) { Book b = books.get(Integer.parseInt(bookId)); return pdf(b.title, b.text); }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        Raw raw;
        try {
            List<String> seg = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().substring(5).split("/", -1))
                seg.add(URLDecoder.decode(s.replace("+", "%2B"), UTF_8));
            Map<String, String> form = new HashMap<>();
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            for (String kv : body.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) form.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Object answer;
            synchronized (this) {
                answer = route(seg, form, auth == null ? null : tokenUser(auth.replaceFirst("^Bearer ", "")), ex.getRequestURI().getRawQuery());
            }
            raw = answer instanceof Raw r ? r : answer == null ? json(404, new Success(false))
                    : new Raw(200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            raw = json(500, new Success(false));
        }
        System.out.println("shopstub " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + raw.status);
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.bytes.length);
        ex.getResponseBody().write(raw.bytes);
        ex.close();
    }

    private Object route(List<String> seg, Map<String, String> f, User tok, String query) {
        String a = seg.size() > 2 ? seg.get(2) : "", b = seg.size() > 3 ? seg.get(3) : "", c = seg.size() > 4 ? seg.get(4) : "";
        if (seg.get(0).equals("files")) return new Raw(200, "image/png", png(seg.get(1)));
        if (seg.get(0).equals("page")) return html("<h1>" + seg.get(1) + "</h1>");
        User u = user(f.get("user_id"), tok);
        switch (seg.get(0) + "/" + (seg.size() > 1 ? seg.get(1) : "")) {
            // ---- sign-in, start, user ----
            case "user_v3_6/sign_in": {
                String phone = f.getOrDefault("user_id", "");
                if (!phone.matches("09\\d{9}")) return new SignIn(false, "", "شماره موبایل معتبر نیست");
                User x = users.computeIfAbsent(phone, this::newUser);
                if (x.blocked != null) return new SignIn(false, url(d.settings.support_url), x.blocked);
                x.code = String.valueOf(100000 + random.nextInt(900000));
                x.serial = f.getOrDefault("serial_number", "");
                // The code is only printed to standard output, where a real sign-in would deliver
                // it by SMS; tests read it through lastCode instead.
                System.out.println("SMS to " + phone + ": code " + x.code);
                return new SignIn(true, "", "کد تایید ارسال شد");
            }
            case "user_v3_6/sign_up": {
                User x = users.get(f.getOrDefault("user_id", ""));
                boolean ok = x != null && x.code != null && x.serial.equals(f.getOrDefault("serial_number", ""))
                        && f.getOrDefault("random", "").equals(String.valueOf(Integer.parseInt(x.code)));
                if (ok) x.code = null;
                return List.of(new SignUp(ok, ok ? newToken(x) : null));
            }
            case "user_v3_6/splash": {
                boolean update = compareVersions(f.getOrDefault("user_app_version", "0"), d.settings.latest_version) < 0;
                User x = users.get(f.getOrDefault("user_id", ""));
                return new Splash(update, update ? url(d.settings.update_url) : "", update ? d.settings.update_message : "",
                        x != null && x == tok && x.blocked == null);
            }
            case "user_v3_6/get_data_android":
                if (u == null) return new Success(false);
                for (String k : List.of("android_device", "android_sdk", "android_brand", "android_version", "serial_number"))
                    u.device.put(k, f.getOrDefault(k, ""));
                return new Success(true);
            case "user_v3_6/user_exit":
                if (u != null) u.tokens.clear();
                return new Success(u != null);
            case "user_v3_6/get_user_settings": return setting(user(a, tok), true);
            case "user_v3_6/profile": return profile(user(a, tok));
            case "user_v3_6/set_user_dark_mode":
                if (u != null && f.containsKey("user_dark_mode")) u.dark = Boolean.parseBoolean(f.get("user_dark_mode"));
                return new Success(u != null);
            case "user_v3_6/edit_user_profile": {
                if (u == null) return new EditResult("false");
                String name = f.getOrDefault("user_name", "").trim();
                if (users.values().stream().anyMatch(x -> x != u && !name.isEmpty() && x.name.equalsIgnoreCase(name)))
                    return new EditResult("این نام کاربری قبلا انتخاب شده است");
                u.name = name;
                u.age = f.getOrDefault("user_age", u.age);
                u.gender = f.getOrDefault("user_gender", u.gender);
                u.email = f.getOrDefault("user_email", u.email);
                u.nick = f.getOrDefault("user_nick_name", u.nick);
                return new EditResult("true");
            }
            case "user_v3_5/main_data":
                return new MainData(d.banners.stream().map(x -> new BannerOut(x.id, img("banner" + x.id), url(x.url), "true")).toList(),
                        d.categories.stream().map(x -> new CategoryOut(true, x.id, x.name)).toList(),
                        top(bookList("custom")), top(bookList("free")), top(bookList("monetary")), top(bookList("new")),
                        d.news.stream().map(x -> new NewsOut(x.id, x.text, x.book, img("news" + x.id))).toList(),
                        products("book"), top(bookList("popular")),
                        d.writers.stream().sorted(Comparator.comparingInt(this::writerLikes).reversed()).limit(8)
                                .map(w -> writerItem(w, tok)).toList(),
                        setting(tok, true), profile(tok), products("stationery"), true);
            case "user_v3_6/physicalBook": return products("book");
            case "user_v3_6/stationery": return products("stationery");
            // ---- library ----
            case "user_v3_6/mylibrary": {
                List<LibraryItem> list = new ArrayList<>();
                if (tok != null) for (Owned o : tok.library) {
                    Book bk = books.get(o.book);
                    if (o.active) list.add(0, new LibraryItem("" + bk.id, compareVersions(o.version, bk.version) < 0 ? "update" : "read",
                            tok.phone, password(bk), "book" + bk.id + ".pdf", bk.version, tok.pages.getOrDefault("" + bk.id, "0"),
                            bk.name, writerNames(bk), img("book" + bk.id), o.type));
                }
                return list;
            }
            case "user_v3_6/unactive": {
                Owned o = owned(u, f.get("book_id"));
                if (o != null) o.active = !o.active;
                return new Success(o != null);
            }
            case "user_v3_6/update_user_book_version": {
                Owned o = owned(user(a, tok), b);
                if (o != null) o.version = c;
                return new Success(o != null);
            }
            case "user_v3_6/page_number": {
                User x = user(a, tok);
                boolean ok = readable(x, book(b));
                if (ok) x.pages.put(b, c);
                return new Success(ok);
            }
            // ---- books and writers ----
            case "book_v3_6/all_books_by_category": {
                List<Book> list = bookList(a);
                Comparator<Book> order = switch (c) {
                    case "date_asc" -> Comparator.comparing(x -> x.date);
                    case "date_desc" -> Comparator.comparing((Book x) -> x.date).reversed();
                    case "price_asc" -> Comparator.comparingLong(ShopServer::finalPrice);
                    case "price_desc" -> Comparator.comparingLong(ShopServer::finalPrice).reversed();
                    default -> null;
                };
                if (order != null) list.sort(order);
                return page(items(list), parse(b, 1));
            }
            case "book_v3_6/search_books":
                return items(bookList(b.isEmpty() ? "main" : b).stream().filter(x -> has(x.name, a)).toList());
            case "book_v3_6/book_info": {
                Book bk = book(f.get("book_id"));
                if (bk == null) return null;
                Owned o = owned(u, "" + bk.id);
                List<Comment> rated = comments(bk.id).stream().filter(x -> x.rate > 0).toList();
                float rate = (float) Math.round(rated.stream().mapToDouble(x -> x.rate).average().orElse(0) * 10) / 10;
                return new BookInfo(o != null ? (o.active ? "unlock" : "unactive") : u != null && u.basket.contains(bk.id) ? "inbasket" : "lock",
                        o != null && compareVersions(o.version, bk.version) < 0, bk.name, bk.version, "" + bk.price, "" + finalPrice(bk),
                        "" + bk.off, img("book" + bk.id), img("cover" + bk.id), bk.description, bk.summary, rate, "" + rated.size(),
                        u != null && rated.stream().anyMatch(x -> x.user.equals(u.phone)), u != null && !u.name.isEmpty(),
                        bk.categories.stream().map(this::categoryName).collect(Collectors.joining(",")));
            }
            case "book_v3_6/similar_book": {
                Book bk = book(a);
                if (bk == null) return List.of();
                return items(d.books.stream().filter(x -> x != bk && x.categories.stream().anyMatch(bk.categories::contains))
                        .sorted(Comparator.comparingInt((Book x) -> x.sales).reversed()).limit(6).toList());
            }
            case "book_v3_6/book_writers": {
                Book bk = book(a);
                return bk == null ? List.of() : bk.writers.stream().map(id -> writerDetails(writer(id), tok)).toList();
            }
            case "book_v3_6/read_book": {
                Book bk = book(f.get("book_id"));
                if (u == null || bk == null) return json(403, new Success(false));   // non-owners get the sample (download)
                return new PdfInfo("book" + bk.id + ".pdf", u.pages.getOrDefault("" + bk.id, "0"), password(bk), bk.version, u.phone);
            }
            case "book_v3_6/download": {
                Book bk = book(f.get("book_id"));
                if (bk == null) return json(403, new Success(false));
                String start = bk.text.get(0);   // a sample: the first half of the first line
                byte[] data = bk.price == 0 || readable(tok, bk) ? pdf(bk.title, bk.text)
                        : pdf(bk.title, List.of(start.substring(0, start.length() / 2))), key = (bk.id + BOOK_KEY).getBytes(UTF_8);
                for (int i = 0; i < data.length; i++) for (byte k : key) data[i] ^= k;
                return new Raw(200, "text/plain", Base64.getEncoder().encode(data));
            }
            case "book_v3_6/all_writer":
                return page(d.writers.stream().map(w -> writerItem(w, tok)).toList(), parse(a, 1));
            case "book_v3_6/search_writers":
                return d.writers.stream().filter(w -> has(w.name, a) || has(w.nick, a)).map(w -> writerItem(w, user(b, tok)))
                        .toList();
            case "book_v3_6/writer_info": {
                Writer w = writer(parse(f.get("writer_id"), -1));
                return w == null ? null : List.of(writerDetails(w, u));
            }
            case "book_v3_6/writer_like": {
                Writer w = writer(parse(f.get("writer_id"), -1));
                if (u == null || w == null) return new Success(false);
                if (!u.liked_writers.remove(w.id)) u.liked_writers.add(w.id);
                return new Success(true);
            }
            case "book_v3_6/books_writer": {
                int id = parse(a, -1);
                return items(d.books.stream().filter(x -> x.writers.contains(id)).toList());
            }
            // ---- comments ----
            case "message_v3_6/receive_comment_book": {
                User x = user(a, tok);
                List<Comment> list = comments(parse(b, -1));
                return list.stream().limit(c.equals("book_info") ? 3 : list.size()).map(m -> commentOut(m, x)).toList();
            }
            case "message_v3_6/send_comment_book": {
                Book bk = book(f.get("book_id"));
                String text = f.getOrDefault("comment_description", "").trim();
                float rate = f.containsKey("comment_rate") ? Float.parseFloat(f.get("comment_rate")) : 0;
                if (u == null || bk == null || (text.isEmpty() && rate <= 0)
                        || comments(bk.id).stream().filter(x -> x.user.equals(u.phone)).count() >= 5) return new Success(false);
                Comment m = new Comment();
                m.id = ++d.settings.next_id;
                m.book = bk.id;
                m.user = u.phone;
                m.rate = rate;
                m.text = text;
                m.date = now();
                d.comments.add(m);
                return new Success(true);
            }
            case "message_v3_6/send_reply_comment_book": {
                Comment m = d.comments.stream().filter(x -> ("" + x.id).equals(f.get("comment_id"))).findFirst().orElse(null);
                String text = f.getOrDefault("description", "").trim();
                if (u == null || m == null || text.isEmpty()) return new Success(false);
                Reply r = new Reply();
                r.id = ++d.settings.next_id;
                r.user = u.phone;
                r.text = text;
                r.date = now();
                m.replies.add(r);
                return new Success(true);
            }
            case "message_v3_6/comment_like":
            case "message_v3_6/comment_reply_like": {
                String id = f.getOrDefault(seg.get(1).equals("comment_like") ? "comment_id" : "comment_reply_id", "");
                Set<String> likes = null;
                for (Comment m : d.comments) {
                    if (seg.get(1).equals("comment_like") && ("" + m.id).equals(id)) likes = m.likes;
                    for (Reply r : m.replies) if (seg.get(1).equals("comment_reply_like") && ("" + r.id).equals(id)) likes = r.likes;
                }
                if (u == null || likes == null) return new Success(false);
                if (!likes.remove(u.phone)) likes.add(u.phone);
                return new Success(true);
            }
            // ---- messages and notices ----
            case "message_v3_6/receive_group": {
                User x = user(a, tok);
                return x == null ? List.of() : groups(x.phone).stream()
                        .map(g -> new GroupOut(g.id, g.subject, g.date)).toList();
            }
            case "message_v3_6/receive_message": {
                Group g = group(u, f.get("message_group_id"));
                if (g == null) return List.of();
                g.messages.forEach(m -> m.read = true);
                return g.messages.stream().map(m -> new MessageOut(m.text, m.sender, m.date)).toList();
            }
            case "message_v3_6/send_new_message": {
                Group g = group(tok, f.get("message_group_id"));
                String text = f.getOrDefault("message_description", "").trim();
                if (g == null || text.isEmpty()) return new Success(false);
                g.messages.add(message(text));
                return new Success(true);
            }
            case "message_v3_6/create_new_group": {
                String subject = f.getOrDefault("message_group_subject", "").trim(), text = f.getOrDefault("message_group_description", "").trim();
                if (u == null || subject.isEmpty() || text.isEmpty()) return new Success(false);
                Group g = new Group();
                g.id = ++d.settings.next_id;
                g.user = u.phone;
                g.subject = subject;
                g.date = now();
                g.messages.add(message(text));
                d.groups.add(g);
                return new Success(true);
            }
            case "message_v3_6/notice": {
                User x = user(a, tok);
                List<Notice> list = notices(x);
                if (x != null) list.forEach(n -> n.read_by.add(x.phone));
                return list.stream().map(n -> new NoticeOut(n.title, n.text, n.date)).toList();
            }
            // ---- basket, wallet, payment ----
            case "payment_v3_6/add_basket": {
                Book bk = book(f.get("book_id"));
                if (u == null || bk == null) return setting(u, false);
                Owned o = owned(u, "" + bk.id);
                boolean ok;
                if (bk.price == 0) ok = own(u, bk, "free");                     // a free book goes straight to the library
                else ok = o == null && !u.basket.contains(bk.id) && u.basket.add(bk.id);
                return setting(u, ok);
            }
            case "payment_v3_6/delete_basket": {
                Book bk = book(f.get("book_id"));
                return setting(u, u != null && bk != null && u.basket.remove((Integer) bk.id));
            }
            case "payment_v3_6/get_basket":
                return u == null ? List.of() : items(u.basket.stream().map(books::get).toList());
            case "payment_v3_6/basket_info": {
                if (u == null) return List.of(new BasketInfo("0", "0", false, "0", "0"));
                long all = u.basket.stream().mapToLong(id -> books.get(id).price).sum(), pay = total(u, f.get("discount_code"));
                return List.of(new BasketInfo("" + u.wallet, "" + pay, validCode(u, f.get("discount_code")) != null,
                        "" + all, "" + (all - pay)));
            }
            case "payment_v3_6/walletInfo":
                return new WalletInfo(u == null ? null : "" + u.wallet, d.charges.stream()
                        .map(x -> new ChargeOut(x.id, "" + x.amount, "" + x.gift)).toList());
            case "payment_v3_6/walletPayment":
                return new Success(u != null && buy(u, f.get("discount_code"), true));
            case "payment_v3_5/payment":
            case "payment_v3_5/chargeWallet": {
                boolean ok = false;
                if (gatewayPaid && u != null) {
                    if (seg.get(1).equals("payment")) ok = buy(u, f.get("discount_code"), false);
                    else {
                        ChargeOption o = d.charges.stream().filter(x -> x.id.equals(f.get("charge_code"))).findFirst().orElse(null);
                        if (ok = o != null) {
                            u.wallet += o.amount + o.gift;
                            u.charges.add(o.id);
                        }
                    }
                }
                String ret = baseUrl() + "payment_v3_5/verify?Authority=" + (++d.settings.next_id) + "&Status=" + (ok ? "OK" : "NOK");
                return html("<script>location.href='" + ret + "';</script><a href=\"" + ret + "\">" + ret + "</a>");
            }
            case "payment_v3_5/verify":
                return html("<h1>" + (query != null && query.contains("Status=OK") ? "OK" : "NOK") + "</h1>");
            default:
                return null;
        }
    }

    // ---- helpers ----
    private User newUser(String phone) {
        User u = new User();
        u.phone = phone;
        return u;
    }

    private String newToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        u.tokens.add(token);
        return token;
    }

    private User tokenUser(String token) {
        return users.values().stream().filter(u -> u.tokens.contains(token)).findFirst().orElse(null);
    }

    /** The user a request names by its user_id (the phone); the bearer token's user when it names none known. */
    private User user(String phone, User tok) {
        return phone != null && users.containsKey(phone) ? users.get(phone) : tok;
    }

    private Book book(String id) { return books.get(parse(id, -1)); }
    private Writer writer(int id) { return d.writers.stream().filter(w -> w.id == id).findFirst().orElse(null); }
    private Owned owned(User u, String bookId) {
        return u == null ? null : u.library.stream().filter(o -> ("" + o.book).equals(bookId)).findFirst().orElse(null);
    }
    private boolean readable(User u, Book b) { return u != null && b != null && (b.price == 0 || owned(u, "" + b.id) != null); }

    private boolean own(User u, Book b, String type) {
        Owned o = owned(u, "" + b.id);
        if (o != null) {
            boolean changed = !o.active;
            o.active = true;
            return changed;
        }
        o = new Owned();
        o.book = b.id;
        o.type = type;
        o.version = b.version;
        u.library.add(o);
        b.sales++;
        return true;
    }

    /** Moves the whole basket to the library; from the wallet only when the balance covers the total. */
    private boolean buy(User u, String code, boolean fromWallet) {
        long pay = total(u, code);
        if (u.basket.isEmpty() || fromWallet && u.wallet < pay) return false;
        if (fromWallet) u.wallet -= pay;
        Code c = validCode(u, code);
        if (c != null) u.used_codes.add(c.code);
        u.basket.forEach(id -> own(u, books.get(id), "buy"));
        u.basket.clear();
        return true;
    }

    private Code validCode(User u, String code) {
        return d.discount_codes.stream().filter(c -> c.active && c.code.equalsIgnoreCase(code == null ? "" : code.trim())
                && !u.used_codes.contains(c.code)).findFirst().orElse(null);
    }

    private long total(User u, String code) {
        Code c = validCode(u, code);
        long sum = u.basket.stream().mapToLong(id -> finalPrice(books.get(id))).sum();
        return c == null ? sum : sum * (100 - c.percent) / 100;
    }

    static long finalPrice(Book b) { return b.price * (100 - b.off) / 100; }
    private static String password(Book b) { return "bk" + b.id + "v" + b.version; }

    /** Books of a list key: a category id, or one of the home lists, or "main" for all. */
    private List<Book> bookList(String key) {
        Predicate<Book> in = switch (key) {
            case "main", "popular", "new" -> x -> true;
            case "free" -> x -> x.price == 0;
            case "monetary" -> x -> x.price > 0;
            case "custom" -> x -> x.categories.contains(d.settings.custom_category);
            default -> x -> x.categories.contains(key);
        };
        Comparator<Book> order = key.equals("popular") ? Comparator.comparingInt(x -> x.sales)
                : key.equals("new") ? Comparator.comparing(x -> x.updated) : Comparator.comparing(x -> x.date);
        return d.books.stream().filter(in).sorted(order.reversed()).collect(Collectors.toList());
    }

    private List<BookItem> items(List<Book> list) {
        return list.stream().map(b -> new BookItem("" + b.id, b.name, writerNames(b), "" + b.price, "" + finalPrice(b), "" + b.off,
                img("book" + b.id))).toList();
    }

    private List<BookItem> top(List<Book> list) { return items(list.subList(0, Math.min(8, list.size()))); }

    private <T> Page<T> page(List<T> all, int page) {
        int per = d.settings.per_page, from = Math.min(all.size(), Math.max(0, (page - 1) * per));
        return new Page<>(new ArrayList<>(all.subList(from, Math.min(all.size(), from + per))),
                Math.max(1, (all.size() + per - 1) / per), per, all.size());
    }

    private String writerNames(Book b) { return b.writers.stream().map(id -> writer(id).name).collect(Collectors.joining("، ")); }
    private String categoryName(String id) { return d.categories.stream().filter(c -> c.id.equals(id)).map(c -> c.name).findFirst().orElse(""); }
    private int writerLikes(Writer w) { return w.likes + (int) users.values().stream().filter(u -> u.liked_writers.contains(w.id)).count(); }

    private WriterItem writerItem(Writer w, User u) {
        return new WriterItem(u != null && u.liked_writers.contains(w.id) ? "1" : "0", w.bio, "" + w.id, img("writer" + w.id),
                writerLikes(w), w.name, w.nick);
    }

    private WriterDetails writerDetails(Writer w, User u) {
        return new WriterDetails("" + w.id, w.name, w.bio, img("writer" + w.id), writerLikes(w), u != null && u.liked_writers.contains(w.id));
    }

    private List<Comment> comments(int bookId) {
        return d.comments.stream().filter(c -> c.book == bookId).sorted(Comparator.comparing((Comment c) -> c.date).thenComparingInt(c -> c.id).reversed())
                .toList();
    }

    private CommentOut commentOut(Comment c, User u) {
        String me = u == null ? "" : u.phone;
        return new CommentOut(c.likes.size(), c.rate, c.date, "" + c.replies.size(), "" + c.id, c.likes.contains(me), userName(c.user), c.text,
                c.replies.stream().map(r -> new ReplyOut("" + r.id, r.likes.contains(me) ? "1" : "0", r.likes.size(), userName(r.user), r.date, r.text))
                        .toList());
    }

    private String userName(String phone) {
        User u = users.get(phone);
        return u == null || u.name.isEmpty() ? "کاربر" : u.name;
    }

    private List<Group> groups(String phone) {
        return d.groups.stream().filter(g -> g.user.equals(phone)).sorted(Comparator.comparingInt((Group g) -> g.id).reversed())
                .toList();
    }

    private Group group(User u, String id) {
        return u == null ? null : groups(u.phone).stream().filter(g -> ("" + g.id).equals(id)).findFirst().orElse(null);
    }

    private Msg message(String text) {
        Msg m = new Msg();
        m.text = text;
        m.sender = "user";
        m.date = now();
        m.read = true;
        return m;
    }

    private List<Notice> notices(User u) {
        return d.notices.stream().filter(n -> n.user == null || u != null && n.user.equals(u.phone))
                .sorted(Comparator.comparing((Notice n) -> n.date).reversed()).toList();
    }

    private Setting setting(User u, boolean success) {
        String custom = categoryName(d.settings.custom_category);
        if (u == null) return new Setting(success, false, 0, 0, custom, 0, false);
        int notices = (int) notices(u).stream().filter(n -> !n.read_by.contains(u.phone)).count();
        int messages = (int) groups(u.phone).stream().flatMap(g -> g.messages.stream()).filter(m -> !m.read).count();
        return new Setting(success, u.dark, notices, messages, custom, notices + messages, !u.name.isEmpty());
    }

    private Profile profile(User u) {
        return u == null ? new Profile("", "", "", "", "", "0") : new Profile(u.age, u.email, u.gender, u.name, u.nick, "" + u.wallet);
    }

    private List<ProductOut> products(String kind) {
        return d.products.stream().filter(p -> p.kind.equals(kind))
                .map(p -> new ProductOut(img(kind + (d.products.indexOf(p) + 1)), p.name, p.price, url(p.url))).toList();
    }

    private String img(String name) { return baseUrl() + "files/" + name + ".png"; }
    private String url(String s) { return s.replace("{base}", baseUrl()); }
    private static boolean has(String text, String part) { return text.toLowerCase().contains(part.toLowerCase()); }
    private static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }
    private static List<String> ids(java.util.stream.Stream<Integer> s) { return s.map(String::valueOf).toList(); }

    private static int parse(String s, int otherwise) {
        return s != null && s.matches("\\d{1,9}") ? Integer.parseInt(s) : otherwise;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = parse(i < x.length ? x[i] : "0", 0), q = parse(i < y.length ? y[i] : "0", 0);
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static Raw json(int status, Object o) { return new Raw(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(UTF_8)); }
    private static Raw html(String body) {
        return new Raw(200, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(UTF_8));
    }

    /** A minimal PDF, one page per text line of the book, in Helvetica (ASCII only). */
    static byte[] pdf(String title, List<String> text) {
        int n = text.size();
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) kids.append(4 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < n; i++) {
            String s = "BT /F1 20 Tf 72 720 Td (" + pdfText(title) + ") Tj /F1 12 Tf 0 -40 Td (" + pdfText(text.get(i))
                    + ") Tj 0 -30 Td (Page " + (i + 1) + " of " + n + ") Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream");
        }
        StringBuilder p = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = p.length();
            p.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = p.length();
        p.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) p.append(String.format("%010d 00000 n \n", o));
        p.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return p.toString().getBytes(ISO_8859_1);
    }

    private static String pdfText(String s) { return s.replaceAll("[^ -~]", "?").replaceAll("([\\\\()])", "\\\\$1"); }

    /** A 16x16 PNG of one colour chosen by the name. */
    static byte[] png(String name) {
        try {
            int rgb = name.hashCode() | 0x404040;
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < 16; y++) {
                    z.write(0);
                    for (int x = 0; x < 16; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(o, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
            chunk(o, "IDAT", pixels.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        o.writeInt(data.length);
        o.writeBytes(type);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }
}
