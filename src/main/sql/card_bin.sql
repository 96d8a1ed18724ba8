-- 卡BIN表，列与 com.brarenor.pos.sdk.model.Record 相同
CREATE TABLE card_bin (bin TEXT NOT NULL, binLen INTEGER NOT NULL, cardBrand TEXT, cardLen INTEGER NOT NULL, cardName TEXT,
    creditFlag TEXT, insCode TEXT, insName TEXT, issrArea TEXT, priorityLevel INTEGER DEFAULT 0, recUpdateTm INTEGER DEFAULT 0,
    PRIMARY KEY (bin, cardLen));
INSERT INTO card_bin VALUES ('622202', 6, 'CUP', 19, '工商银行牡丹灵通卡', '0', '01020000', '中国工商银行', '', 0, 0);
INSERT INTO card_bin VALUES ('622848', 6, 'CUP', 19, '农业银行金穗通宝卡', '0', '01030000', '中国农业银行', '', 0, 0);
INSERT INTO card_bin VALUES ('621661', 6, 'CUP', 19, '中国银行借记卡', '0', '01040000', '中国银行', '', 0, 0);
INSERT INTO card_bin VALUES ('621700', 6, 'CUP', 19, '建设银行龙卡储蓄卡', '0', '01050000', '中国建设银行', '', 0, 0);
INSERT INTO card_bin VALUES ('622588', 6, 'CUP', 16, '招商银行信用卡', '1', '03080000', '招商银行', '', 0, 0);
