-- Source of res/raw/cities_seperated (read by CityRepository): Continents, Countries and one
-- city_<Countries.Code> table per country. time_zone is the standard (non-DST) UTC offset in
-- whole hours; arabic_name always starts with one space. Rebuild with make-databases.sh.
CREATE TABLE Continents (Code TEXT, En_Name TEXT, Ar_Name TEXT);
INSERT INTO Continents VALUES ('AS', 'Asia', 'آسيا');
INSERT INTO Continents VALUES ('AF', 'Africa', 'أفريقيا');
INSERT INTO Continents VALUES ('EU', 'Europe', 'أوروبا');
INSERT INTO Continents VALUES ('NA', 'North America', 'أمريكا الشمالية');

-- way: 0 Egyptian 19.5/17.5, 1 Karachi 18/18, 2 ISNA 15/15, 3 Umm al-Qura 18.5 + 90 min,
-- 4 Muslim World League 18/17. mazhab: 0 shadow ratio 1, 1 Hanafi. dls: 1 = observes DST.
CREATE TABLE Countries (Code TEXT, Continent_Code TEXT, dls INTEGER, mazhab INTEGER, way INTEGER, En_Name TEXT, Ar_Name TEXT, En_Full_Name TEXT);
INSERT INTO Countries VALUES ('SA', 'AS', 0, 0, 3, 'Saudi Arabia', 'السعودية', 'Kingdom of Saudi Arabia');
INSERT INTO Countries VALUES ('PK', 'AS', 0, 1, 1, 'Pakistan', 'باكستان', 'Islamic Republic of Pakistan');
INSERT INTO Countries VALUES ('MY', 'AS', 0, 0, 4, 'Malaysia', 'ماليزيا', 'Malaysia');
INSERT INTO Countries VALUES ('TR', 'AS', 0, 1, 4, 'Turkey', 'تركيا', 'Republic of Turkiye');
INSERT INTO Countries VALUES ('EG', 'AF', 1, 0, 0, 'Egypt', 'مصر', 'Arab Republic of Egypt');
INSERT INTO Countries VALUES ('DZ', 'AF', 0, 0, 4, 'Algeria', 'الجزائر', 'People''s Democratic Republic of Algeria');
INSERT INTO Countries VALUES ('TN', 'AF', 0, 0, 4, 'Tunisia', 'تونس', 'Republic of Tunisia');
INSERT INTO Countries VALUES ('TZ', 'AF', 0, 0, 4, 'Tanzania', 'تنزانيا', 'United Republic of Tanzania');
INSERT INTO Countries VALUES ('GB', 'EU', 1, 0, 4, 'United Kingdom', 'المملكة المتحدة', 'United Kingdom of Great Britain and Northern Ireland');
INSERT INTO Countries VALUES ('DE', 'EU', 1, 0, 4, 'Germany', 'ألمانيا', 'Federal Republic of Germany');
INSERT INTO Countries VALUES ('FR', 'EU', 1, 0, 4, 'France', 'فرنسا', 'French Republic');
INSERT INTO Countries VALUES ('US', 'NA', 1, 0, 2, 'United States', 'الولايات المتحدة', 'United States of America');
INSERT INTO Countries VALUES ('CA', 'NA', 1, 0, 2, 'Canada', 'كندا', 'Canada');

-- Asia
CREATE TABLE city_SA (locId INTEGER, latitude REAL, longitude REAL, time_zone INTEGER, city TEXT, arabic_name TEXT, country TEXT, region INTEGER);
INSERT INTO city_SA VALUES (101, 21.4225, 39.8262, 3, 'Mecca', ' مكة المكرمة', 'Saudi Arabia', 1);
INSERT INTO city_SA VALUES (102, 24.4672, 39.6111, 3, 'Medina', ' المدينة المنورة', 'Saudi Arabia', 2);
INSERT INTO city_SA VALUES (103, 24.7136, 46.6753, 3, 'Riyadh', ' الرياض', 'Saudi Arabia', 3);
INSERT INTO city_SA VALUES (104, 21.4858, 39.1925, 3, 'Jeddah', ' جدة', 'Saudi Arabia', 1);
INSERT INTO city_SA VALUES (105, 26.4207, 50.0888, 3, 'Dammam', ' الدمام', 'Saudi Arabia', 4);

CREATE TABLE city_PK (locId INTEGER, latitude REAL, longitude REAL, time_zone INTEGER, city TEXT, arabic_name TEXT, country TEXT, region INTEGER);
INSERT INTO city_PK VALUES (201, 24.8607, 67.0011, 5, 'Karachi', ' كراتشي', 'Pakistan', 1);
INSERT INTO city_PK VALUES (202, 31.5204, 74.3587, 5, 'Lahore', ' لاهور', 'Pakistan', 2);
INSERT INTO city_PK VALUES (203, 33.6844, 73.0479, 5, 'Islamabad', ' إسلام آباد', 'Pakistan', 3);
INSERT INTO city_PK VALUES (204, 34.0151, 71.5249, 5, 'Peshawar', ' بيشاور', 'Pakistan', 4);
INSERT INTO city_PK VALUES (205, 30.1798, 66.9750, 5, 'Quetta', ' كويتا', 'Pakistan', 5);

CREATE TABLE city_MY (locId INTEGER, latitude REAL, longitude REAL, time_zone INTEGER, city TEXT, arabic_name TEXT, country TEXT, region INTEGER);
INSERT INTO city_MY VALUES (301, 3.1390, 101.6869, 8, 'Kuala Lumpur', ' كوالالمبور', 'Malaysia', 1);
INSERT INTO city_MY VALUES (302, 5.4141, 100.3288, 8, 'George Town', ' جورج تاون', 'Malaysia', 2);
INSERT INTO city_MY VALUES (303, 1.4927, 103.7414, 8, 'Johor Bahru', ' جوهور بارو', 'Malaysia', 3);
INSERT INTO city_MY VALUES (304, 6.1254, 102.2381, 8, 'Kota Bharu', ' كوتا بهارو', 'Malaysia', 4);
INSERT INTO city_MY VALUES (305, 1.5533, 110.3592, 8, 'Kuching', ' كوتشينغ', 'Malaysia', 5);

CREATE TABLE city_TR (locId INTEGER, latitude REAL, longitude REAL, time_zone INTEGER, city TEXT, arabic_name TEXT, country TEXT, region INTEGER);
INSERT INTO city_TR VALUES (401, 41.0082, 28.9784, 3, 'Istanbul', ' إسطنبول', 'Turkey', 1);
INSERT INTO city_TR VALUES (402, 39.9334, 32.8597, 3, 'Ankara', ' أنقرة', 'Turkey', 2);
INSERT INTO city_TR VALUES (403, 38.4237, 27.1428, 3, 'Izmir', ' إزمير', 'Turkey', 3);
INSERT INTO city_TR VALUES (404, 40.1885, 29.0610, 3, 'Bursa', ' بورصة', 'Turkey', 1);
INSERT INTO city_TR VALUES (405, 37.8746, 32.4932, 3, 'Konya', ' قونية', 'Turkey', 2);

-- Africa
CREATE TABLE city_EG (locId INTEGER, latitude REAL, longitude REAL, time_zone INTEGER, city TEXT, arabic_name TEXT, country TEXT, region INTEGER);
INSERT INTO city_EG VALUES (501, 30.0444, 31.2357, 2, 'Cairo', ' القاهرة', 'Egypt', 1);
INSERT INTO city_EG VALUES (502, 31.2001, 29.9187, 2, 'Alexandria', ' الإسكندرية', 'Egypt', 2);
INSERT INTO city_EG VALUES (503, 30.0131, 31.2089, 2, 'Giza', ' الجيزة', 'Egypt', 1);
INSERT INTO city_EG VALUES (504, 24.0889, 32.8998, 2, 'Aswan', ' أسوان', 'Egypt', 3);
INSERT INTO city_EG VALUES (505, 25.6872, 32.6396, 2, 'Luxor', ' الأقصر', 'Egypt', 3);

CREATE TABLE city_DZ (locId INTEGER, latitude REAL, longitude REAL, time_zone INTEGER, city TEXT, arabic_name TEXT, country TEXT, region INTEGER);
INSERT INTO city_DZ VALUES (601, 36.7538, 3.0588, 1, 'Algiers', ' الجزائر العاصمة', 'Algeria', 1);
INSERT INTO city_DZ VALUES (602, 35.6971, -0.6308, 1, 'Oran', ' وهران', 'Algeria', 2);
INSERT INTO city_DZ VALUES (603, 36.3650, 6.6147, 1, 'Constantine', ' قسنطينة', 'Algeria', 3);
INSERT INTO city_DZ VALUES (604, 36.9000, 7.7667, 1, 'Annaba', ' عنابة', 'Algeria', 3);

CREATE TABLE city_TN (locId INTEGER, latitude REAL, longitude REAL, time_zone INTEGER, city TEXT, arabic_name TEXT, country TEXT, region INTEGER);
INSERT INTO city_TN VALUES (701, 36.8065, 10.1815, 1, 'Tunis', ' تونس', 'Tunisia', 1);
INSERT INTO city_TN VALUES (702, 34.7406, 10.7603, 1, 'Sfax', ' صفاقس', 'Tunisia', 2);
INSERT INTO city_TN VALUES (703, 35.8256, 10.6360, 1, 'Sousse', ' سوسة', 'Tunisia', 3);
INSERT INTO city_TN VALUES (704, 35.6781, 10.0963, 1, 'Kairouan', ' القيروان', 'Tunisia', 3);

CREATE TABLE city_TZ (locId INTEGER, latitude REAL, longitude REAL, time_zone INTEGER, city TEXT, arabic_name TEXT, country TEXT, region INTEGER);
INSERT INTO city_TZ VALUES (801, -6.7924, 39.2083, 3, 'Dar es Salaam', ' دار السلام', 'Tanzania', 1);
INSERT INTO city_TZ VALUES (802, -6.1630, 35.7516, 3, 'Dodoma', ' دودوما', 'Tanzania', 2);
INSERT INTO city_TZ VALUES (803, -6.1659, 39.2026, 3, 'Zanzibar City', ' زنجبار', 'Tanzania', 3);
INSERT INTO city_TZ VALUES (804, -3.3869, 36.6830, 3, 'Arusha', ' أروشا', 'Tanzania', 4);
INSERT INTO city_TZ VALUES (805, -2.5164, 32.9175, 3, 'Mwanza', ' موانزا', 'Tanzania', 5);

-- Europe
CREATE TABLE city_GB (locId INTEGER, latitude REAL, longitude REAL, time_zone INTEGER, city TEXT, arabic_name TEXT, country TEXT, region INTEGER);
INSERT INTO city_GB VALUES (901, 51.5074, -0.1278, 0, 'London', ' لندن', 'United Kingdom', 1);
INSERT INTO city_GB VALUES (902, 52.4862, -1.8904, 0, 'Birmingham', ' برمنغهام', 'United Kingdom', 2);
INSERT INTO city_GB VALUES (903, 53.4808, -2.2426, 0, 'Manchester', ' مانشستر', 'United Kingdom', 3);
INSERT INTO city_GB VALUES (904, 53.7960, -1.7594, 0, 'Bradford', ' برادفورد', 'United Kingdom', 4);
INSERT INTO city_GB VALUES (905, 52.6369, -1.1398, 0, 'Leicester', ' ليستر', 'United Kingdom', 5);

CREATE TABLE city_DE (locId INTEGER, latitude REAL, longitude REAL, time_zone INTEGER, city TEXT, arabic_name TEXT, country TEXT, region INTEGER);
INSERT INTO city_DE VALUES (1001, 52.5200, 13.4050, 1, 'Berlin', ' برلين', 'Germany', 1);
INSERT INTO city_DE VALUES (1002, 53.5511, 9.9937, 1, 'Hamburg', ' هامبورغ', 'Germany', 2);
INSERT INTO city_DE VALUES (1003, 48.1351, 11.5820, 1, 'Munich', ' ميونخ', 'Germany', 3);
INSERT INTO city_DE VALUES (1004, 50.9375, 6.9603, 1, 'Cologne', ' كولونيا', 'Germany', 4);
INSERT INTO city_DE VALUES (1005, 50.1109, 8.6821, 1, 'Frankfurt', ' فرانكفورت', 'Germany', 5);

CREATE TABLE city_FR (locId INTEGER, latitude REAL, longitude REAL, time_zone INTEGER, city TEXT, arabic_name TEXT, country TEXT, region INTEGER);
INSERT INTO city_FR VALUES (1101, 48.8566, 2.3522, 1, 'Paris', ' باريس', 'France', 1);
INSERT INTO city_FR VALUES (1102, 43.2965, 5.3698, 1, 'Marseille', ' مرسيليا', 'France', 2);
INSERT INTO city_FR VALUES (1103, 45.7640, 4.8357, 1, 'Lyon', ' ليون', 'France', 3);
INSERT INTO city_FR VALUES (1104, 43.6047, 1.4442, 1, 'Toulouse', ' تولوز', 'France', 4);
INSERT INTO city_FR VALUES (1105, 50.6292, 3.0573, 1, 'Lille', ' ليل', 'France', 5);

-- North America (time_zone differs per city)
CREATE TABLE city_US (locId INTEGER, latitude REAL, longitude REAL, time_zone INTEGER, city TEXT, arabic_name TEXT, country TEXT, region INTEGER);
INSERT INTO city_US VALUES (1201, 40.7128, -74.0060, -5, 'New York', ' نيويورك', 'United States', 1);
INSERT INTO city_US VALUES (1202, 38.9072, -77.0369, -5, 'Washington', ' واشنطن', 'United States', 2);
INSERT INTO city_US VALUES (1203, 42.3223, -83.1763, -5, 'Dearborn', ' ديربورن', 'United States', 3);
INSERT INTO city_US VALUES (1204, 41.8781, -87.6298, -6, 'Chicago', ' شيكاغو', 'United States', 4);
INSERT INTO city_US VALUES (1205, 29.7604, -95.3698, -6, 'Houston', ' هيوستن', 'United States', 5);
INSERT INTO city_US VALUES (1206, 34.0522, -118.2437, -8, 'Los Angeles', ' لوس أنجلوس', 'United States', 6);

CREATE TABLE city_CA (locId INTEGER, latitude REAL, longitude REAL, time_zone INTEGER, city TEXT, arabic_name TEXT, country TEXT, region INTEGER);
INSERT INTO city_CA VALUES (1301, 43.6532, -79.3832, -5, 'Toronto', ' تورونتو', 'Canada', 1);
INSERT INTO city_CA VALUES (1302, 45.5017, -73.5673, -5, 'Montreal', ' مونتريال', 'Canada', 2);
INSERT INTO city_CA VALUES (1303, 45.4215, -75.6972, -5, 'Ottawa', ' أوتاوا', 'Canada', 1);
INSERT INTO city_CA VALUES (1304, 49.2827, -123.1207, -8, 'Vancouver', ' فانكوفر', 'Canada', 3);
INSERT INTO city_CA VALUES (1305, 51.0447, -114.0719, -7, 'Calgary', ' كالغاري', 'Canada', 4);
