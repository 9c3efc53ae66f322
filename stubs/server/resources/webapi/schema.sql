-- Database schema of the stand-in for the app's web API server (stubs.webapi.ApiServer), for runs and tests on this machine.
-- Column names follow the app's reply keys, so most selects need no aliases. Codes and flags are text ('0'..'4');
-- *_idate columns hold yyyyMMdd text (compared as text), *_date/ddate/wdate dd-MM-yyyy, *_time/wtime hh:mm:ss a.
-- Run at server start, followed by seed.sql.

CREATE TABLE app_user(
  userId BIGINT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(200) DEFAULT '' NOT NULL,
  mobile_no VARCHAR(20) NOT NULL UNIQUE,
  userType VARCHAR(2) DEFAULT '1' NOT NULL,          -- 1 customer, 2 manager, 3 store keeper, 4 admin
  Istatus VARCHAR(2) DEFAULT '1' NOT NULL,           -- '0' disabled
  managerId BIGINT,                                  -- a customer's manager
  assignedDate VARCHAR(10),                          -- dd-MM-yyyy, when assigned to the manager
  token VARCHAR(1000),                               -- push (firebase) token
  reg_idate VARCHAR(8)
);

CREATE TABLE address(
  deliveryId BIGINT AUTO_INCREMENT PRIMARY KEY,
  userId BIGINT NOT NULL UNIQUE,
  delivery_location VARCHAR(500) DEFAULT '' NOT NULL,
  flat_no VARCHAR(100) DEFAULT '' NOT NULL,
  wing VARCHAR(100) DEFAULT '' NOT NULL,             -- the app's "block"
  Building_StreetAddress VARCHAR(500) DEFAULT '' NOT NULL,
  pincode VARCHAR(20) DEFAULT '' NOT NULL,
  latitude VARCHAR(30) DEFAULT '0.0' NOT NULL,
  longitude VARCHAR(30) DEFAULT '0.0' NOT NULL
);

CREATE TABLE category(
  categoryId BIGINT AUTO_INCREMENT PRIMARY KEY,
  categoryName VARCHAR(200) NOT NULL,
  categoryImage VARCHAR(500) NOT NULL,               -- seed: relative "/img/..", made absolute at start
  IsType VARCHAR(2) NOT NULL                         -- '1' cart shopping, '0' subscription / once order
);

CREATE TABLE product(
  productId BIGINT AUTO_INCREMENT PRIMARY KEY,
  categoryId BIGINT NOT NULL,
  product_name VARCHAR(200) NOT NULL,
  product_Hname VARCHAR(200) DEFAULT '' NOT NULL,
  qty VARCHAR(20) NOT NULL,                          -- pack size, e.g. 500
  unitId VARCHAR(20) NOT NULL,                       -- unit name, e.g. ML
  MRP DECIMAL(12,2) NOT NULL,
  price DECIMAL(12,2) NOT NULL,
  Discount DECIMAL(12,2) DEFAULT 0 NOT NULL,         -- percent off MRP
  productImage VARCHAR(500) NOT NULL,
  status VARCHAR(2) DEFAULT '1' NOT NULL,
  Product_view_type VARCHAR(2) DEFAULT '1' NOT NULL,
  reg_date VARCHAR(10) DEFAULT '' NOT NULL,
  reg_idate VARCHAR(8) DEFAULT '' NOT NULL,
  reg_time VARCHAR(20) DEFAULT '' NOT NULL
);

-- subscription / once orders (854156)
CREATE TABLE subscription(
  subscriptionId BIGINT AUTO_INCREMENT PRIMARY KEY,
  userId BIGINT NOT NULL,
  categoryId BIGINT,
  productId BIGINT NOT NULL,
  product_name VARCHAR(200),
  product_price DECIMAL(12,2),
  qty INT NOT NULL,                                  -- packs per delivery
  total_qty VARCHAR(20),
  deliveries_recharge VARCHAR(20),
  IsSubsribe VARCHAR(2),
  start_date VARCHAR(10), end_date VARCHAR(10),      -- dd-MM-yyyy of the deliveries actually created
  start_idate VARCHAR(8), end_idate VARCHAR(8),
  total_price DECIMAL(12,2),
  paymentMode VARCHAR(2),
  deliveryId VARCHAR(20),
  deliverytime VARCHAR(50),
  unitname VARCHAR(50),
  payment_status VARCHAR(2) DEFAULT '0' NOT NULL,    -- '0' unpaid, '1' paid
  order_idate VARCHAR(8), reg_date VARCHAR(10), reg_time VARCHAR(20)
);

-- one row per subscription day
CREATE TABLE delivery(
  Id BIGINT AUTO_INCREMENT PRIMARY KEY,
  subscriptionId BIGINT NOT NULL,
  userId BIGINT NOT NULL,
  productId BIGINT NOT NULL,
  idate VARCHAR(8) NOT NULL,
  ddate VARCHAR(10) NOT NULL,
  qty INT NOT NULL,
  orderStatusId VARCHAR(2) DEFAULT '1' NOT NULL,     -- 1 pending, 2 delivered, 3 cancelled
  reason VARCHAR(500) DEFAULT '' NOT NULL,
  updatedBy BIGINT
);

CREATE TABLE wallet(
  Id BIGINT AUTO_INCREMENT PRIMARY KEY,
  userId BIGINT NOT NULL,
  credit DECIMAL(12,2) DEFAULT 0 NOT NULL,
  debit DECIMAL(12,2) DEFAULT 0 NOT NULL,
  description VARCHAR(500) DEFAULT '' NOT NULL,
  idate VARCHAR(8) NOT NULL,
  wdate VARCHAR(10) NOT NULL,
  wtime VARCHAR(20) NOT NULL,
  managerId BIGINT,                                  -- recharges: the manager
  collectedStatus VARCHAR(2)                         -- recharges: '0' cash not yet handed in, '1' collected
);

-- cart orders (854181) and their items
CREATE TABLE cart_order(
  orderId BIGINT AUTO_INCREMENT PRIMARY KEY,
  userId BIGINT NOT NULL,
  mobileno VARCHAR(20),
  paymentMode VARCHAR(2),
  deliveryId VARCHAR(20),
  total_price DECIMAL(12,2) NOT NULL,
  status VARCHAR(2) DEFAULT '0' NOT NULL,            -- 0 pending, 1 delivered, 2 cancelled, 3 assigned
  reason VARCHAR(500) DEFAULT '' NOT NULL,
  processdate VARCHAR(10), process_idate VARCHAR(8), -- the day it is to be delivered (= order day)
  reg_date VARCHAR(10), reg_idate VARCHAR(8), reg_time VARCHAR(20),
  numitem INT DEFAULT 0 NOT NULL,
  IsCashReceived VARCHAR(2) DEFAULT '0' NOT NULL,
  receiveamount VARCHAR(20) DEFAULT '' NOT NULL,
  deliveredBy BIGINT
);

CREATE TABLE cart_item(
  Id BIGINT AUTO_INCREMENT PRIMARY KEY,
  orderId BIGINT NOT NULL,
  clientId VARCHAR(20),                              -- the line's Id on the device
  productId BIGINT,
  categoryId VARCHAR(20),
  product_name VARCHAR(200) DEFAULT '' NOT NULL,
  product_Hname VARCHAR(200) DEFAULT '' NOT NULL,
  productImage VARCHAR(500) DEFAULT '' NOT NULL,
  unitQty VARCHAR(20) DEFAULT '' NOT NULL,           -- pack size
  unitId VARCHAR(20) DEFAULT '' NOT NULL,            -- unit name
  qty VARCHAR(20) DEFAULT '' NOT NULL,               -- packs
  product_price DECIMAL(12,2) NOT NULL,
  total_price DECIMAL(12,2) NOT NULL,
  orderStatus VARCHAR(2) DEFAULT '0' NOT NULL,
  reg_date VARCHAR(20), reg_idate VARCHAR(8), regtime VARCHAR(20)
);

-- POS bills uploaded by DATA_SYNC (854199)
CREATE TABLE pos_bill(
  Id BIGINT AUTO_INCREMENT PRIMARY KEY,
  managerId BIGINT NOT NULL,
  billno VARCHAR(30) NOT NULL,
  clientId VARCHAR(20),
  total_price DECIMAL(12,2),
  reg_date VARCHAR(20), reg_idate VARCHAR(8), reg_time VARCHAR(20),
  received_idate VARCHAR(8)
);

CREATE TABLE pos_item(
  Id BIGINT AUTO_INCREMENT PRIMARY KEY,
  managerId BIGINT NOT NULL,
  billno VARCHAR(30) NOT NULL,
  clientId VARCHAR(20),
  categoryid VARCHAR(20), productid VARCHAR(20),
  product_name VARCHAR(200), product_Hname VARCHAR(200),
  productunitname VARCHAR(20),
  qty VARCHAR(20), productprice VARCHAR(20), totalprice VARCHAR(20),
  productimage VARCHAR(500),
  reg_date VARCHAR(20), reg_idate VARCHAR(8), regtime VARCHAR(20)
);

-- stock purchase rows uploaded by ADD_NEW_STOCK_ITEM (8541101), kept as sent
CREATE TABLE purchase(
  Id BIGINT AUTO_INCREMENT PRIMARY KEY,
  clientId VARCHAR(20),
  userId VARCHAR(20) NOT NULL,
  userType VARCHAR(2),
  billno VARCHAR(30),
  categoryId VARCHAR(20), productId VARCHAR(20),
  productName VARCHAR(200), productHname VARCHAR(200),
  unit_qty VARCHAR(20), unit_name VARCHAR(20),
  qty VARCHAR(20), rate VARCHAR(20), saleqty VARCHAR(20), saleunit VARCHAR(20),
  reg_date VARCHAR(20), reg_idate VARCHAR(8), reg_time VARCHAR(20),
  purchase_date VARCHAR(20), purchase_idate VARCHAR(8)
);

-- rate chart edits uploaded by ADMIN_UPDATE_PRODUCT_RATE_CHART (854197), the log
CREATE TABLE rate_chart(
  Id BIGINT AUTO_INCREMENT PRIMARY KEY,
  clientId VARCHAR(20),
  categoryid VARCHAR(20), productid VARCHAR(20),
  product_name VARCHAR(200), product_Hname VARCHAR(200),
  productunitname VARCHAR(20), qty VARCHAR(20),
  price VARCHAR(20), sellprice VARCHAR(20), discount VARCHAR(20),
  productimage VARCHAR(500),
  reg_date VARCHAR(20), reg_idate VARCHAR(8), regtime VARCHAR(20),
  received_idate VARCHAR(8)
);

CREATE TABLE support_query(
  Id BIGINT AUTO_INCREMENT PRIMARY KEY,
  userId BIGINT NOT NULL,
  title VARCHAR(500) DEFAULT '' NOT NULL,
  message VARCHAR(4000) DEFAULT '' NOT NULL,
  reg_date VARCHAR(10), reg_idate VARCHAR(8), reg_time VARCHAR(20)
);

CREATE TABLE app_version(
  version_code INT NOT NULL
);
