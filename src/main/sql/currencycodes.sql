-- ISO 4217 货币代码：数字代码、英文缩写、小数位数
CREATE TABLE currency_code (CURR_CODE TEXT PRIMARY KEY, ENG_ABB_DESC TEXT NOT NULL, CURR_EXPONENT TEXT NOT NULL);
INSERT INTO currency_code VALUES ('156', 'CNY', '2');
INSERT INTO currency_code VALUES ('840', 'USD', '2');
INSERT INTO currency_code VALUES ('344', 'HKD', '2');
INSERT INTO currency_code VALUES ('392', 'JPY', '0');
INSERT INTO currency_code VALUES ('978', 'EUR', '2');
INSERT INTO currency_code VALUES ('826', 'GBP', '2');
INSERT INTO currency_code VALUES ('446', 'MOP', '2');
INSERT INTO currency_code VALUES ('410', 'KRW', '0');
INSERT INTO currency_code VALUES ('702', 'SGD', '2');
INSERT INTO currency_code VALUES ('036', 'AUD', '2');
INSERT INTO currency_code VALUES ('124', 'CAD', '2');
INSERT INTO currency_code VALUES ('764', 'THB', '2');
INSERT INTO currency_code VALUES ('048', 'BHD', '3');
