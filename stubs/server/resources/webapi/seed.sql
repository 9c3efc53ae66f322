-- Seed data of the stand-in for the app's web API server (stubs.webapi.ApiServer), for runs and tests on this machine.
-- Users (sign in by mobile number; OTP shows up in the server log / lastSms()):
--   1 Asha Verma  9000000001  customer (type 1), manager 2, address deliveryId 1, wallet credit 500
--   2 Ravi Kumar  9000000002  manager (type 2)
--   3 Sunil Das   9000000003  store keeper (type 3)
--   4 Meera Iyer  9000000004  admin (type 4)
--   New customers (USER_VERIFY) get ids from 100 and manager 2.
-- Categories: 24 Milk (IsType 0, subscription), 25 Vegetables (1, cart), 26 Fruits (1, cart), 27 Curd & Paneer (0).
-- Products: 101-102 Milk, 103-105 Vegetables, 106-107 Fruits, 108-109 Curd & Paneer; new ids from 200.
-- App version: version_code 22 (the version the app compares with; no update dialog).
-- Image paths are relative here; the server prefixes http://127.0.0.1:<port> at start.

INSERT INTO app_user(userId, name, mobile_no, userType, Istatus, managerId, assignedDate, reg_idate) VALUES
 (1, 'Asha Verma', '9000000001', '1', '1', 2, FORMATDATETIME(CURRENT_DATE, 'dd-MM-yyyy'), FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd')),
 (2, 'Ravi Kumar', '9000000002', '2', '1', NULL, NULL, '20240401'),
 (3, 'Sunil Das', '9000000003', '3', '1', NULL, NULL, '20240401'),
 (4, 'Meera Iyer', '9000000004', '4', '1', NULL, NULL, '20240401');
ALTER TABLE app_user ALTER COLUMN userId RESTART WITH 100;

INSERT INTO address(deliveryId, userId, delivery_location, flat_no, wing, Building_StreetAddress, pincode, latitude, longitude) VALUES
 (1, 1, '12 MG Road, Indiranagar, Bengaluru', 'A-101', 'B', 'Green Park Apartments', '560038', '0.0', '0.0');
ALTER TABLE address ALTER COLUMN deliveryId RESTART WITH 100;

INSERT INTO category(categoryId, categoryName, categoryImage, IsType) VALUES
 (24, 'Milk', '/img/category-24.png', '0'),
 (25, 'Vegetables', '/img/category-25.png', '1'),
 (26, 'Fruits', '/img/category-26.png', '1'),
 (27, 'Curd & Paneer', '/img/category-27.png', '0');
ALTER TABLE category ALTER COLUMN categoryId RESTART WITH 100;

INSERT INTO product(productId, categoryId, product_name, product_Hname, qty, unitId, MRP, price, Discount, productImage, status, Product_view_type, reg_date, reg_idate, reg_time) VALUES
 (101, 24, 'Cow Milk', 'गाय का दूध', '500', 'ML', 32, 30, 6, '/img/product-101.png', '1', '1', '01-04-2024', '20240401', '09:00:00 AM'),
 (102, 24, 'Buffalo Milk', 'भैंस का दूध', '1', 'Ltr', 70, 66, 6, '/img/product-102.png', '1', '1', '01-04-2024', '20240401', '09:00:00 AM'),
 (103, 25, 'Tomato', 'टमाटर', '1', 'Kg', 40, 36, 10, '/img/product-103.png', '1', '1', '01-04-2024', '20240401', '09:00:00 AM'),
 (104, 25, 'Potato', 'आलू', '1', 'Kg', 30, 27, 10, '/img/product-104.png', '1', '1', '01-04-2024', '20240401', '09:00:00 AM'),
 (105, 25, 'Onion', 'प्याज', '500', 'Gram', 25, 24, 4, '/img/product-105.png', '1', '1', '01-04-2024', '20240401', '09:00:00 AM'),
 (106, 26, 'Banana', 'केला', '12', 'Piece', 60, 55, 8, '/img/product-106.png', '1', '1', '01-04-2024', '20240401', '09:00:00 AM'),
 (107, 26, 'Apple', 'सेब', '1', 'Kg', 180, 160, 11, '/img/product-107.png', '1', '1', '01-04-2024', '20240401', '09:00:00 AM'),
 (108, 27, 'Curd', 'दही', '400', 'Gram', 45, 42, 7, '/img/product-108.png', '1', '1', '01-04-2024', '20240401', '09:00:00 AM'),
 (109, 27, 'Paneer', 'पनीर', '200', 'Gram', 90, 85, 6, '/img/product-109.png', '1', '1', '01-04-2024', '20240401', '09:00:00 AM');
ALTER TABLE product ALTER COLUMN productId RESTART WITH 200;

-- Asha's opening balance: a recharge of 500 collected by manager Ravi Kumar (cash not yet handed in).
INSERT INTO wallet(userId, credit, debit, description, idate, wdate, wtime, managerId, collectedStatus) VALUES
 (1, 500, 0, 'Wallet recharge by Ravi Kumar', FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd'), FORMATDATETIME(CURRENT_DATE, 'dd-MM-yyyy'), '09:15:30 AM', 2, '0');

INSERT INTO app_version(version_code) VALUES (22);
