-- Sample data of src/main/assets/databases/app.db (VocabularyDatabase). Rebuild with:
--   rm -f src/main/assets/databases/app.db && sqlite3 src/main/assets/databases/app.db < data/app.sql
-- All texts are our own writing. Lesson audio is served by the local server of stubs/ (port 8000).

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE conversation (_id INTEGER PRIMARY KEY, title TEXT, audio TEXT, content TEXT,
    favorite TEXT, downloadedUrl TEXT);
INSERT INTO conversation VALUES (1, 'Booking a Meeting Room',
    'http://127.0.0.1:8000/audio/lesson_1.mp3',
    '<div style="line-height:28px;"> Man: Hi, I would like to book the small meeting room for Thursday morning.<br>Woman: Sure. It is free from nine until eleven. How many people will attend?<br>Man: Six, including our visitors from the supplier.<br>Woman: Then I will reserve it for you and ask the kitchen to bring coffee at ten.</div>',
    '0', '0');
INSERT INTO conversation VALUES (2, 'A Late Delivery',
    'http://127.0.0.1:8000/audio/lesson_2.mp3',
    '<div style="line-height:28px;"> Man: Good afternoon, I am calling about an order of printer paper that has not arrived.<br>Woman: I am sorry about that. Could you give me the order number, please?<br>Man: Yes, it is four five two seven. It was due on Monday.<br>Woman: I see the truck was delayed. The paper will reach your office tomorrow before noon.</div>',
    '0', '0');
INSERT INTO conversation VALUES (3, 'Planning a Business Trip',
    'http://127.0.0.1:8000/audio/lesson_3.mp3',
    '<div style="line-height:28px;"> Man: Have you booked the flights for the sales conference in Singapore?<br>Woman: Not yet. The morning flight is full, so I am looking at the evening one.<br>Man: The evening flight is fine, as long as the hotel is close to the venue.<br>Woman: It is a ten minute walk. I will send you the details by email today.</div>',
    '0', '0');

CREATE TABLE MostWords (id INTEGER PRIMARY KEY, word TEXT, audio TEXT);
INSERT INTO MostWords VALUES (1, 'schedule', 'silence');
INSERT INTO MostWords VALUES (2, 'invoice', 'silence');
INSERT INTO MostWords VALUES (3, 'deadline', 'silence');
INSERT INTO MostWords VALUES (4, 'colleague', 'silence');
INSERT INTO MostWords VALUES (5, 'shipment', 'silence');

CREATE TABLE MostPhrases (id INTEGER PRIMARY KEY, phrase TEXT, audio TEXT);
INSERT INTO MostPhrases VALUES (1, 'Could you send me the report?', 'silence');
INSERT INTO MostPhrases VALUES (2, 'The meeting has been moved to Friday.', 'silence');
INSERT INTO MostPhrases VALUES (3, 'I will get back to you by noon.', 'silence');
INSERT INTO MostPhrases VALUES (4, 'Please sign in at the front desk.', 'silence');
INSERT INTO MostPhrases VALUES (5, 'Thank you for your patience.', 'silence');

CREATE TABLE Voca5000Words (id INTEGER PRIMARY KEY, keyword TEXT, type TEXT, definition TEXT,
    example TEXT);
INSERT INTO Voca5000Words VALUES (1, 'agenda', 'noun', 'a list of things to discuss at a meeting',
    'The budget is the first item on the agenda.');
INSERT INTO Voca5000Words VALUES (2, 'postpone', 'verb', 'to move an event to a later time',
    'They postponed the launch until next month.');
INSERT INTO Voca5000Words VALUES (3, 'efficient', 'adjective', 'working well without wasting time or money',
    'The new system is more efficient than the old one.');
INSERT INTO Voca5000Words VALUES (4, 'refund', 'noun', 'money that is paid back to a customer',
    'She asked for a refund for the broken chair.');
INSERT INTO Voca5000Words VALUES (5, 'negotiate', 'verb', 'to talk with others to reach an agreement',
    'We negotiated a lower price with the supplier.');

-- question and answer hold literal backslash-n pairs (two characters), as the app expects
CREATE TABLE SpeakingWriting (id INTEGER PRIMARY KEY, title TEXT, question TEXT, answer TEXT);
INSERT INTO SpeakingWriting VALUES (1, 'Describe a Picture',
    'Describe the picture in as much detail as you can.\nThe picture shows an office.',
    'In this picture I can see an open office.\nSeveral people are working at their desks.\nA woman near the window is talking on the phone.');
INSERT INTO SpeakingWriting VALUES (2, 'Respond to a Question',
    'Imagine a colleague asks you:\nWhat do you usually do on your lunch break?',
    'I usually eat lunch with my team in the cafeteria.\nAfter that I take a short walk outside.\nIt helps me feel fresh for the afternoon.');
INSERT INTO SpeakingWriting VALUES (3, 'Write an Email',
    'Write a reply to a customer.\nThe customer says a delivery arrived late.',
    'Dear Ms. Lee,\nThank you for letting us know about the late delivery.\nWe are sorry for the trouble and have added a discount to your next order.\nBest regards,\nCustomer Service');

CREATE TABLE Talks (id INTEGER PRIMARY KEY, url TEXT, title TEXT, presenter TEXT);
INSERT INTO Talks VALUES (1, 'https://www.ted.com/talks/ken_robinson_do_schools_kill_creativity',
    'Do schools kill creativity?', 'Sir Ken Robinson');
INSERT INTO Talks VALUES (2, 'https://www.ted.com/talks/amy_cuddy_your_body_language_may_shape_who_you_are',
    'Your body language may shape who you are', 'Amy Cuddy');

PRAGMA user_version = 2;
