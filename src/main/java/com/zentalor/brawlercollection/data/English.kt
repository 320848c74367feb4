/*
 * Holds a fixed English–Korean word list as one string constant, parses it once into English
 * entries, and hands out randomly chosen entries. The companion's init block splits the text into
 * lines and drops blank ones. For each remaining line it takes everything before the first space
 * as the spelling and the rest as the meaning. It then derives a second list holding only the
 * entries whose spelling is longer than three characters. The word and wordForTTS getters index
 * into those two lists with the imported random function, so callers get a fresh pick on each read
 * and never touch the lists themselves.
 */
package com.zentalor.brawlercollection.data

import com.zentalor.brawlercollection.kotlin.random
import java.io.StringReader

/**
 * One dictionary entry: spell is the headword as it appears before the first space of its source
 * line, and meaning is everything after that point. As a data class it gets equals, hashCode,
 * toString, copy and component functions over both properties, so two entries compare equal only
 * when both strings match. Entries are built inside the companion's parser below; the class itself
 * does no validation, so any pair of strings can also be constructed directly by other code.
 */
data class English(val spell: String, val meaning: String) {
    /**
     * Companion members belong to the class, not to any single entry. On the JVM the companion is
     * set up when class English is initialized, the first time English or its companion is used,
     * and its declarations and init block then run in the order written. vocabulary and
     * vocabularyForTTS have no initializers of their own, so the init block below must assign each
     * of them exactly once before any getter can read them.
     */
    companion object {
        /**
         * Raw word list, one entry per line: a headword, a single space, then the Korean glosses,
         * usually separated by commas. Because it is built only from string literals joined with
         * +, it is a compile-time constant and the concatenation costs nothing at run time. The
         * leading newline makes the first line read from it empty, and the trailing newline only
         * ends the last entry; the parser skips blank lines, so neither adds an entry. The parser
         * treats everything before the first space of a line as the headword and the rest as its
         * meaning.
         */
        private const val words =
                "\n" +
                        "about ~에 대하여, 대략~, 약~\n" +
                        "across ~을 가로질러, ~을 건너서\n" +
                        "act 행동하다, 행동,행위\n" +
                        "actor 영화배우\n" +
                        "address 주소,연설\n" +
                        "afraid 무서워하여, 두려워하여\n" +
                        "after ~뒤에, ~다음에\n" +
                        "afternoon 오후\n" +
                        "again 또, 다시 한 번\n" +
                        "age 나이, 연령\n" +
                        "ago ~전에\n" +
                        "air 공기, 공중\n" +
                        "airplane 비행기\n" +
                        "airport 공항, 비행장\n" +
                        "album 앨범, 사진첩\n" +
                        "all 모든, 모두, 전부\n" +
                        "along ~을 따라서\n" +
                        "always 항상, 언제나\n" +
                        "among ~사이에, ~가운데\n" +
                        "an 하나의\n" +
                        "and 그리고, ~와\n" +
                        "angry 화난, 성난\n" +
                        "animal 동물, 짐승\n" +
                        "answer 대답, 대답하다\n" +
                        "any 어떤, 무슨, 무언가\n" +
                        "apartment 아파트\n" +
                        "apple 사과\n" +
                        "arm 팔\n" +
                        "around ~주위에, ~둘레에\n" +
                        "arrive 도착하다\n" +
                        "as ~만큼, ~할 때, ~로서\n" +
                        "ask 묻다. 질문하다\n" +
                        "at ~때에(시간), ~에서(장소)\n" +
                        "aunt 숙모, 고모, 이모, 아주머니\n" +
                        "autumn 가을\n" +
                        "away 멀리, 떨어져서, 저쪽에\n" +
                        "baby 아기\n" +
                        "back 뒤, 등, 돌아오다\n" +
                        "bad (행동이) 나쁜\n" +
                        "bag 자루, 가방\n" +
                        "ball 공\n" +
                        "balloon 풍선\n" +
                        "banana 바나나\n" +
                        "band 밴드, 악단\n" +
                        "bank 은행\n" +
                        "base 바닥, 밑면\n" +
                        "basket 바구니\n" +
                        "bath 목욕\n" +
                        "be ~이다, ~이 되다\n" +
                        "beach 해변, 바닷가\n" +
                        "bear 곰, 참다, 견디다\n" +
                        "beautiful 아름다운, 예쁜\n" +
                        "because 왜냐하면, ~이기 때문에\n" +
                        "become ~이 되다\n" +
                        "bed 침대\n" +
                        "before ~앞에, ~전에\n" +
                        "begin 시작하다\n" +
                        "behind ~뒤에\n" +
                        "bell 종, 방울, 종소리\n" +
                        "below ~의 밑에, ~의 아래에\n" +
                        "bench 벤치, 긴 의자\n" +
                        "beside ~의 옆에\n" +
                        "between ~의 사이에\n" +
                        "bicycle 자전거\n" +
                        "big 큰, 커다란\n" +
                        "bird 새\n" +
                        "birthday 생일\n" +
                        "black 검은, 검은색\n" +
                        "blank 비어있는\n" +
                        "blow (바람이)불다, (입으로)불다\n" +
                        "blue 파란, 푸른, 파란색, 푸른색\n" +
                        "board 널빤지, 판자, 판\n" +
                        "boat 보트, 작은 배\n" +
                        "body 몸, 신체\n" +
                        "book 책\n" +
                        "bottle 병\n" +
                        "bowl 주발, 사발, 그릇\n" +
                        "box 상자\n" +
                        "boy 소년, 사내아이\n" +
                        "bread 빵\n" +
                        "break 깨다, 부수다\n" +
                        "breakfast 아침식사\n" +
                        "bridge 다리, 교량\n" +
                        "bright 밝은, 눈부신, 빛나는\n" +
                        "bring 가져오다, 데려오다\n" +
                        "brother 형제, 형, 오빠, 남동생\n" +
                        "brown 갈색의, 밤색의, 갈색, 밤색\n" +
                        "brush 솔\n" +
                        "build 짓다, 세우다\n" +
                        "burn 타다, 불타다, 태우다, 화상\n" +
                        "bus 버스\n" +
                        "busy 바쁜\n" +
                        "but 그러나, 그렇지만\n" +
                        "butter 버터\n" +
                        "button 단추, (벨의)누름단추\n" +
                        "buy 사다\n" +
                        "by ~의 옆에\n" +
                        "bye 잘까요, 안녕\n" +
                        "cake 케이크\n" +
                        "calendar 달력\n" +
                        "call ~를 부르다, 전화하다\n" +
                        "camera 카메라, 사진기\n" +
                        "camp 야영하다, 캠프하다\n" +
                        "can ~할 수 있다\n" +
                        "candle 양초\n" +
                        "candy 사탕, 캔디\n" +
                        "cap 모자\n" +
                        "capital 수도\n" +
                        "captain 선장\n" +
                        "car 자동차\n" +
                        "card 카드\n" +
                        "care 주의, 조심\n" +
                        "carpenter 목공\n" +
                        "carry ~을 나르다, ~을 가지고 있다\n" +
                        "cartoon 만화\n" +
                        "case 상자\n" +
                        "cassette 카세트테이프\n" +
                        "cat 고양이\n" +
                        "catch 잡다\n" +
                        "ceiling (방의) 천장\n" +
                        "center 중심, 중앙\n" +
                        "chair 의자\n" +
                        "chalk 분필, 백묵\n" +
                        "chance 기회\n" +
                        "change 변화다, 바꾸다, 변경, 변화\n" +
                        "cheap 값싼\n" +
                        "cheese 치즈\n" +
                        "chicken 닭, 닭고기\n" +
                        "child 어린이, 아이\n" +
                        "chopstick 젓가락\n" +
                        "church 교회\n" +
                        "circle 원\n" +
                        "city 도시\n" +
                        "class 학급, 반, 수업\n" +
                        "classmate 급우, 반 친구\n" +
                        "clean 깨끗한, 청결한\n" +
                        "climb (나무, 산 등에) 오르다\n" +
                        "clock 시계, 탁상시계\n" +
                        "close 닫다\n" +
                        "clothes 옷\n" +
                        "cloud 구름\n" +
                        "club 클럽, 모임\n" +
                        "coat 코트, 외투\n" +
                        "coffee 커피\n" +
                        "coin 동전\n" +
                        "cold 추운, 차가운\n" +
                        "color 빛깔, 색\n" +
                        "come 오다\n" +
                        "comic book 만화책\n" +
                        "computer 컴퓨터\n" +
                        "cook 요리사\n" +
                        "cool 시원한, 서늘한\n" +
                        "copy 그대로 옮겨 쓰다\n" +
                        "corner 구석, 모퉁이\n" +
                        "count 세다\n" +
                        "country 나라, 국가, 시골\n" +
                        "course 과목, 경로\n" +
                        "cousin 사촌\n" +
                        "cover 가리다, 덮다\n" +
                        "cow 암소\n" +
                        "crayon 크레용\n" +
                        "cream 크림, 크림색의\n" +
                        "cross (길 따위를) 건너다\n" +
                        "cry 울다, 외치다\n" +
                        "cup 컵, 잔\n" +
                        "curtain 커튼\n" +
                        "cut 자르다\n" +
                        "cute 귀여운\n" +
                        "dad 아빠\n" +
                        "dance 춤추다\n" +
                        "danger 위험, 위독한 상태\n" +
                        "dark 캄캄한, 어두운\n" +
                        "date 날짜\n" +
                        "daughter 딸\n" +
                        "day 낮, 하루, ~일\n" +
                        "dead (죽은 듯이)조용한, 죽은\n" +
                        "deep 깊은, 깊숙이 들어간\n" +
                        "deer 사슴\n" +
                        "desk 책상\n" +
                        "dial 전화 걸다, 다이얼을 돌리다\n" +
                        "diary 일기\n" +
                        "dictionary 사전\n" +
                        "die 죽다, 사망하다\n" +
                        "dinner 저녁식사\n" +
                        "dirty 더러운\n" +
                        "dish 접시\n" +
                        "do ~을 하다, 행하다\n" +
                        "doctor 의사\n" +
                        "dog 개\n" +
                        "doll 인형\n" +
                        "dollar 달러(미국의 화폐단위)\n" +
                        "dolphin 돌고래\n" +
                        "door 문\n" +
                        "down 아래로, 낮은 곳으로\n" +
                        "draw ~을 그리다, 끌다, 끌어당기다\n" +
                        "dream 꿈\n" +
                        "dress 드레스, 옷, 옷 입다\n" +
                        "drink (물이나 음료 등을) 마시다\n" +
                        "drive 운전하다\n" +
                        "drop 방울, 물방울, ~을 떨어뜨리다\n" +
                        "drum 북, 드럼\n" +
                        "dry 마른, 건조한\n" +
                        "duck 오리\n" +
                        "ear 귀\n" +
                        "early 일찍\n" +
                        "earth 지구, 땅\n" +
                        "east 동쪽\n" +
                        "echo 메아리\n" +
                        "empty 빈, 비어있는\n" +
                        "end 끝, 마지막\n" +
                        "engine (기계의)엔진\n" +
                        "enjoy ~을 즐기다\n" +
                        "enough 충분히, ~할 만큼\n" +
                        "evening 저녁, 밤\n" +
                        "every 매~, 모든\n" +
                        "example 보기, 사례\n" +
                        "excellent 뛰어난, 우수한\n" +
                        "excite 흥분시키다, 자극하다\n" +
                        "excuse 용서하다, 변명\n" +
                        "exercise 운동\n" +
                        "eye 눈\n" +
                        "face 얼굴\n" +
                        "fact 사실, 진실\n" +
                        "fair 공평한, 공정한\n" +
                        "fall 떨어지다, 넘어지다, 가을\n" +
                        "family 가족\n" +
                        "famous 유명한\n" +
                        "far 멀리, 멀리 떨어져\n" +
                        "farm 농장, 목장\n" +
                        "fast 빠른\n" +
                        "fat 뚱뚱한, 살찐\n" +
                        "father 아버지, (천주교의)신부님\n" +
                        "feel ~을 느끼다\n" +
                        "few 거의 없는\n" +
                        "field 밭, 들판, 경기장\n" +
                        "fight 싸우다\n" +
                        "fill ~을 채우다\n" +
                        "film 필름, 영화\n" +
                        "find ~을 발견하다, ~을 찾다\n" +
                        "fine 좋은, 훌륭한\n" +
                        "finger 손가락\n" +
                        "finish ~을 끝내다\n" +
                        "fire 불, 화재\n" +
                        "fish 물고기\n" +
                        "fix 고치다, 가다듬다, 고정 시키다\n" +
                        "flag 기, 깃발\n" +
                        "floor 마루, 바닥\n" +
                        "flower 꽃\n" +
                        "fly 날다, ~을 날리다\n" +
                        "follow ~을 따르다, ~을 따라가다\n" +
                        "food 음식\n" +
                        "fool 바보\n" +
                        "foot 발\n" +
                        "for ~동안, ~을 위해\n" +
                        "forget ~을 잊다\n" +
                        "fork 식탁용 포크, 갈림길\n" +
                        "free 무료로 주는, 한가한\n" +
                        "fresh 신선한, 새로운\n" +
                        "friend 친구\n" +
                        "from ~에서, ~로부터\n" +
                        "front 앞\n" +
                        "fruit 과일\n" +
                        "full 가득 찬, 가득한\n" +
                        "fun 재미, 즐거움, 장난\n" +
                        "game 놀이, 게임, 시합\n" +
                        "garden 정원\n" +
                        "gas 휘발유, 기름\n" +
                        "gate 문, 출입문\n" +
                        "gentle 온화한, 상냥한\n" +
                        "get ~을 얻다, ~을 사다\n" +
                        "girl 소녀\n" +
                        "give ~을 주다\n" +
                        "glad 즐거운, 기쁜, 기꺼이~하다\n" +
                        "glass 유리, 잔\n" +
                        "glove 장갑(의 한쪽)\n" +
                        "go 가다\n" +
                        "god 신\n" +
                        "gold 황금, 금, 황금으로 만든\n" +
                        "good 착한, 좋은\n" +
                        "grandma 할머니\n" +
                        "grape 포도\n" +
                        "grass 풀, 잔디\n" +
                        "gray 회색, 회색의\n" +
                        "great 큰, 거대한, 웅장한, 재미있는\n" +
                        "green 녹색, 녹색의\n" +
                        "ground 땅, 지면\n" +
                        "group 모임, 집단, 무리\n" +
                        "grow 자라다, 성장하다, ~이 되다\n" +
                        "guitar 기타\n" +
                        "hair 머리카락\n" +
                        "half 반, 절반\n" +
                        "hall 공회당, 회관, 현관, 복도\n" +
                        "hamburger 햄버거\n" +
                        "hand 손, (시계의)바늘\n" +
                        "handle ~을 다루다, 처리하다, 손잡이\n" +
                        "handsome 잘생긴\n" +
                        "happen (사건이)일어나다, 발생하다\n" +
                        "happy 행복한\n" +
                        "hard 어려운, 단단한, 열심히\n" +
                        "hat 모자\n" +
                        "hate 미워하다, 싫어하다\n" +
                        "have 가지다, 가지고 있다, ~하다\n" +
                        "he 그가, 그는\n" +
                        "head 머리, 우두머리, 대표\n" +
                        "hear ~이 들리다, ~을 듣다\n" +
                        "heart 심장, 가슴, 마음\n" +
                        "heavy 무거운\n" +
                        "hello (가벼운 인사)안녕\n" +
                        "help ~을 돕다\n" +
                        "hen 암탉\n" +
                        "here 여기에서, 여기에\n" +
                        "hi 안녕\n" +
                        "hide 숨다\n" +
                        "high 높은, 높이, 높게\n" +
                        "hiking 하이킹, 도보여행\n" +
                        "hill 언덕\n" +
                        "hit ~을 치다, 때리다\n" +
                        "hold ~을 들다, 잡다, 쥐다\n" +
                        "hole 구멍\n" +
                        "holiday 공휴일, 휴일\n" +
                        "home 가정, 집\n" +
                        "hope 희망, ~을 바라다, 희망하다\n" +
                        "horse 말\n" +
                        "hose 호스\n" +
                        "hospital 병원\n" +
                        "hot 뜨거운, 더운\n" +
                        "hotel 호텔\n" +
                        "hour 시간\n" +
                        "house 집\n" +
                        "how 어떻게, 어느 정도, 얼마만큼\n" +
                        "hundred 백, 백의\n" +
                        "hungry 배고픈, 굶주린\n" +
                        "hurry 서두르다, 급한 상태\n" +
                        "hurt 아프다, 다치다\n" +
                        "ice 얼음, 빙판\n" +
                        "idea 생각\n" +
                        "if 만일~라면\n" +
                        "ill 병든, 건강이 나쁜\n" +
                        "in ~안에(서)\n" +
                        "ink 잉크\n" +
                        "interest 관심, 흥미\n" +
                        "into ~안으로, ~속으로\n" +
                        "introduce ~를 소개하다\n" +
                        "island 섬\n" +
                        "it 그것, 날씨를 나타낼 때\n" +
                        "jet 제트기\n" +
                        "job 일, 직업\n" +
                        "join ~참가하다\n" +
                        "juice 주스\n" +
                        "jump 뛰다, 뛰어오르다\n" +
                        "jungle 밀림, 정글\n" +
                        "just 바로, 금방, 조금 전에\n" +
                        "keep ~을 지니다, 가지다\n" +
                        "key 열쇠\n" +
                        "kick 차다\n" +
                        "kid 어린아이, 농담하다\n" +
                        "kill 죽이다, (시간을) 보내다\n" +
                        "kind 종류, 친절한\n" +
                        "king 왕, 임금\n" +
                        "kitchen 부엌\n" +
                        "knee 무릎\n" +
                        "knife 칼, (식탁의)나이프\n" +
                        "knock (문을)두드리다, 노크하다\n" +
                        "know ~를 알다\n" +
                        "lady 숙녀, 귀부인\n" +
                        "lake 호수\n" +
                        "lamp 등, 램프\n" +
                        "land 육지, 땅\n" +
                        "large 큰, 커다란\n" +
                        "last 마지막의, 최후의, 지난, 앞선\n" +
                        "late 늦은\n" +
                        "laugh 웃다\n" +
                        "lead 이끌다, 안내하다\n" +
                        "leaf 나뭇잎, 잎사귀\n" +
                        "learn ~을 배우다, 익히다\n" +
                        "leave 떠나다, 작별하다\n" +
                        "left 왼쪽\n" +
                        "leg 다리\n" +
                        "lesson (교과서) 과, 수업, 레슨\n" +
                        "let ~하게하다, ~시키다\n" +
                        "letter 글자, 편지\n" +
                        "library 도서관\n" +
                        "lie 거짓말, 눕다\n" +
                        "light 빛, 불을 붙이다, 가벼운\n" +
                        "like 좋아하다, ~와 같은, ~와 닮은\n" +
                        "line 선, 줄\n" +
                        "lion 사자\n" +
                        "lip 입술\n" +
                        "list 표, 목록\n" +
                        "listen 듣다, 귀를 기울이다\n" +
                        "long 긴, 길쭉한, 오랫동안\n" +
                        "look 찾다, 보다, 바라보다\n" +
                        "lose 잃다, 지다, 패배하다\n" +
                        "lot 많음, 다량\n" +
                        "loud 소리가 큰, 시끄러운\n" +
                        "love 사랑하다, 아주 좋아하다, 사랑\n" +
                        "low 낮은\n" +
                        "luck 운, 행운\n" +
                        "lunch 점심\n" +
                        "make ~을 만들다\n" +
                        "man 남자, 사람, 인간\n" +
                        "many 많은, 다수의\n" +
                        "map 지도\n" +
                        "march 행진하다\n" +
                        "market 시장\n" +
                        "marry 결혼하다\n" +
                        "matter 일, 사정, 상황, 문제가 되다\n" +
                        "may ~해도 좋다(허락), ~일지도 모른다\n" +
                        "meat 고기\n" +
                        "medal 메달, 훈장\n" +
                        "meet 만나다\n" +
                        "melon 멜론, 참외\n" +
                        "meter (길이.거리의 측정 단위) 미터\n" +
                        "middle 중간, 중앙\n" +
                        "milk 우유\n" +
                        "million 백만\n" +
                        "minute (시간의)분, 잠깐\n" +
                        "mirror 거울\n" +
                        "Miss ~양, 미스~\n" +
                        "model 모델\n" +
                        "mom 엄마\n" +
                        "money 돈\n" +
                        "monkey 원숭이\n" +
                        "month 달, 개월\n" +
                        "moon 달\n" +
                        "morning 아침, 오전\n" +
                        "mother 어머니\n" +
                        "mountain 산\n" +
                        "mouth 입\n" +
                        "move 움직이다\n" +
                        "movie 영화\n" +
                        "much 많은\n" +
                        "music 음악\n" +
                        "must ~해야 한다, ~임에 틀림없다\n" +
                        "neck 목\n" +
                        "need ~가 필요하다, ~을 필요로 하다\n" +
                        "never 결코~않다\n" +
                        "new 새로운\n" +
                        "news 뉴스, 소식\n" +
                        "next (to와 함께) ~의 옆에, 다음의\n" +
                        "nice 좋은, 멋진, 친절한\n" +
                        "night 밤\n" +
                        "no (대답에서) 아니오, 하나도~없는\n" +
                        "noise 소음, 소리\n" +
                        "north 북쪽\n" +
                        "nose 코\n" +
                        "not ~아니다\n" +
                        "note 짧은 기록, 메모\n" +
                        "now 지금, 현재\n" +
                        "number 수, 숫자\n" +
                        "nurse 간호사\n" +
                        "of ~의, ~중에서, ~로 만든\n" +
                        "off (옷.신발 등을) 벗고, 멀리, 꺼 놓고\n" +
                        "office 사무실\n" +
                        "often 흔히, 자주\n" +
                        "양식의 맨 위\n" +
                        "양식의 맨 아래\n" +
                        "oh 아, 아이구\n" +
                        "oil 기름, 유화, 유화물감\n" +
                        "OK 좋아요, 됐어요\n" +
                        "old 낡은, 오래된, 늙은, 나이든\n" +
                        "on ~위에\n" +
                        "once 옛날에, 한번, 일단~하고 나면\n" +
                        "open ~을 열다, 열려 있는\n" +
                        "or 또는, 혹은\n" +
                        "orange 오렌지\n" +
                        "other 다른, 그 밖의\n" +
                        "out 밖에, 밖으로\n" +
                        "over ~위에, 끝난\n" +
                        "page 페이지, 쪽\n" +
                        "paint 페인트, 그림 그리다\n" +
                        "pair 한 쌍, 한 벌, 한 켤레\n" +
                        "pants 바지\n" +
                        "paper 종이, 신문\n" +
                        "pardon 용서, 허락, ~를 용서하다\n" +
                        "parent 부모중의 어느 한편\n" +
                        "park 공원, 유원지\n" +
                        "party 파티, 모임\n" +
                        "pass 지나다, ~을 건네주다, 합격하다\n" +
                        "pay (돈을) 지불하다\n" +
                        "peace 평화\n" +
                        "pear 배\n" +
                        "pen 펜\n" +
                        "pencil 연필\n" +
                        "people 사람들\n" +
                        "piano 피아노\n" +
                        "pick (꽃.과일 따위를) 꺾다, 따다\n" +
                        "picnic 소풍, 피크닉\n" +
                        "picture 그림, 사진\n" +
                        "piece 단편, 한 조각\n" +
                        "pig 돼지\n" +
                        "pilot 조종사\n" +
                        "pin 핀\n" +
                        "pine 솔, 소나무\n" +
                        "pink 연분홍색, 핑크색\n" +
                        "pipe 관, 파이프, 파이프 담배\n" +
                        "place 장소, 곳\n" +
                        "plan 계획\n" +
                        "plane 비행기\n" +
                        "plant 식물, ~을 심다\n" +
                        "play 놀다, 연주하다\n" +
                        "please 제발, ~를 기쁘게 하다\n" +
                        "pocket 호주머니\n" +
                        "point (뾰족한)끝, ~를 가리키다\n" +
                        "police 경찰\n" +
                        "pool 수영장, 웅덩이\n" +
                        "poor 가난한\n" +
                        "post 우편물을 부치다, 우편물\n" +
                        "poster 포스터\n" +
                        "potato 감자\n" +
                        "practice 연습, 연습하다\n" +
                        "present 현재, 참석한, 출석한, 선물\n" +
                        "pretty 예쁜, 귀여운\n" +
                        "print 인쇄, 인쇄하다, 발행하다, 프린트하다\n" +
                        "problem 문제\n" +
                        "pull ~을 끌다, 잡아당기다\n" +
                        "push ~을 밀다\n" +
                        "put ~을 놓다, 두다\n" +
                        "queen 왕비, 여왕\n" +
                        "question 물음, 질문\n" +
                        "quick 빠른\n" +
                        "quiet 조용한, 고요한\n" +
                        "radio 라디오\n" +
                        "rain 비, 비가 오다\n" +
                        "rainbow 무지개\n" +
                        "read 읽다\n" +
                        "ready 준비된\n" +
                        "real 진짜의, 정말의\n" +
                        "record 기록, 기록하다\n" +
                        "red 빨간, 붉은색의\n" +
                        "remember 기억하다\n" +
                        "repeat 되풀이하다, 반복하다\n" +
                        "rest 휴식, 잠, 쉬다, 휴식하다\n" +
                        "restaurant 식당, 음식점\n" +
                        "return ~로 돌아가다, 돌아오다, 반납하다\n" +
                        "ribbon 리본, 장식용 띠\n" +
                        "rice 쌀, 밥\n" +
                        "rich 돈 많은, 부자의\n" +
                        "ride 타다, (자동차를)태워 주기\n" +
                        "right 오른쪽, 옳은\n" +
                        "ring 반지, (종.벨이)울리다\n" +
                        "river 강\n" +
                        "road 길, 도로\n" +
                        "robot 로봇\n" +
                        "rock 바위, 작은 돌\n" +
                        "rocket 로켓\n" +
                        "roll ~를 굴리다, 구르다\n" +
                        "roof 지붕\n" +
                        "room 방\n" +
                        "rose 장미, rise의 과거형\n" +
                        "round 둥근, 원형의\n" +
                        "ruler 자\n" +
                        "run 달리다, 작동하다, 움직이다\n" +
                        "same 같은 것, 같은, 똑같은\n" +
                        "sand 모래\n" +
                        "say 말하다\n" +
                        "school 학교\n" +
                        "scissors 가위\n" +
                        "score 점수, 득점\n" +
                        "sea 바다\n" +
                        "season 계절\n" +
                        "seat 자리, 좌석\n" +
                        "see 보다\n" +
                        "sell ~을 팔다\n" +
                        "send ~을 보내다.\n" +
                        "service 서비스, 손님 시중\n" +
                        "set ~을 두다, 놓다, 정하다\n" +
                        "shall ~하겠다, ~할까요\n" +
                        "shape 모양\n" +
                        "she 그녀는, 그녀가\n" +
                        "sheep 양\n" +
                        "sheet 종이, (침대의)시트\n" +
                        "ship 배\n" +
                        "shirt 셔츠\n" +
                        "shoe 신발\n" +
                        "shoot 쏘다, 발사하다, 누르다\n" +
                        "shop 상점, 가계, 장을 보다, 물건을 사다\n" +
                        "short 짧은, 작은\n" +
                        "shoulder 어깨\n" +
                        "shout 외치다, 소리치다\n" +
                        "show 보여주다, 구경거리, 쇼, 전시회\n" +
                        "shower 소나기, 샤워, 파티\n" +
                        "shut ~을 닫다, 잠그다\n" +
                        "sick 병든, 병난\n" +
                        "side 옆, 측면, 쪽\n" +
                        "sight 시력, 언뜻 보기, 풍경, 광경\n" +
                        "sign 표지, 기호, 표시\n" +
                        "silver 은색의, 은\n" +
                        "sing 노래하다\n" +
                        "sir 님, 귀하, 선생님\n" +
                        "sister 여동생, 누나, 언니\n" +
                        "sit 앉다\n" +
                        "size 크기, 치수\n" +
                        "skate 스케이트, 스케이트 타다\n" +
                        "skirt 치마, 스커트\n" +
                        "sky 하늘\n" +
                        "sleep 잠, 잠을 자다\n" +
                        "slide 미끄러지다\n" +
                        "slow 느린\n" +
                        "smell 냄새\n" +
                        "smile 미소\n" +
                        "smoke 연기, 담배 피우다\n" +
                        "snow 눈, 눈이 내리다\n" +
                        "so 그렇게, 그와 같이, 몹시, 상당히\n" +
                        "soap 비누\n" +
                        "soccer 축구\n" +
                        "sock 양말\n" +
                        "soft 조용한, 부드러운, 푹신푹신한\n" +
                        "some 얼마간의, 약간의, 대략, ~쯤\n" +
                        "son 아들\n" +
                        "song 노래\n" +
                        "soon 곧, 머지않아\n" +
                        "sorry 가엾은, 미안한, 죄송한\n" +
                        "sound 소리, 음, 건전한, 건강한\n" +
                        "soup 수프\n" +
                        "south 남쪽\n" +
                        "space 우주, 공간, 틈\n" +
                        "speak 말하다\n" +
                        "speed 속도, 속력\n" +
                        "spell (철자를) 쓰다\n" +
                        "spend (돈.시간을) 쓰다, 소비하다\n" +
                        "spoon 숟가락\n" +
                        "sport 운동\n" +
                        "spring 봄\n" +
                        "square 정사각형, 제곱, 광장\n" +
                        "stair 계단\n" +
                        "stamp 우표\n" +
                        "stand 서다, 참다, 견디다\n" +
                        "star 별, 인기인, 유명인사\n" +
                        "start 출발하다, 떠나다, 시작하다\n" +
                        "station 정거장\n" +
                        "stay 남다, 머무르다\n" +
                        "steam 증기\n" +
                        "step 걸음, 스텝\n" +
                        "stick 막대기\n" +
                        "stone 돌\n" +
                        "stop 멈추다, 정류장\n" +
                        "store 가게, 상점, ~을 저장하다\n" +
                        "storm 폭풍우\n" +
                        "story 이야기\n" +
                        "stove 난로, 화덕\n" +
                        "straight 곧은, 똑바른, 곧장\n" +
                        "strange 이상한\n" +
                        "strawberry 딸기\n" +
                        "street 거리, 길\n" +
                        "strike ~을 치다, 때리다, 파업\n" +
                        "strong 힘센, 강한, 단단한, 유능한\n" +
                        "student 학생\n" +
                        "study 공부하다, 조사하다, 관찰하다\n" +
                        "stupid 어리석은, 바보 같은\n" +
                        "subway 지하철\n" +
                        "sugar 설탕\n" +
                        "summer 여름\n" +
                        "sun 태양, 해\n" +
                        "supermarket 슈퍼마켓\n" +
                        "supper 저녁식사\n" +
                        "sure ~을 확신하는\n" +
                        "surprise 놀람, 놀라게 하다\n" +
                        "sweater 스웨터\n" +
                        "sweet 달콤한, 맛있는\n" +
                        "swim 헤엄치다, 수영하다\n" +
                        "swing 그네, 흔들리다\n" +
                        "switch 스위치, ~을 바꾸다\n" +
                        "table 식탁, 테이블, 표, 목록\n" +
                        "take 가져가다, 데려가다, ~을 먹다\n" +
                        "talk 말하다, 이야기하다\n" +
                        "tall 키가 큰\n" +
                        "tape ~을 붙이다, 접착용 테이프\n" +
                        "taste ~을 맛보다, 먹어보다, 맛\n" +
                        "taxi 택시\n" +
                        "tea 차, 홍차\n" +
                        "teach 가르치다\n" +
                        "team 팀, 조\n" +
                        "telephone 전화기\n" +
                        "television 텔레비전\n" +
                        "tell 말하다, 이야기하다\n" +
                        "temple 사원, 신전\n" +
                        "tennis 정구, 테니스\n" +
                        "test 테스트, 시험\n" +
                        "than ~보다\n" +
                        "thank ~에게 고맙다고 하다\n" +
                        "that 저것, 그것, 저~, 그~\n" +
                        "the 그~, 저~, 유일한 사물\n" +
                        "then 그때, 그 다음에\n" +
                        "there 그 곳에, 거기에\n" +
                        "they 그들, 그것들\n" +
                        "thick 두꺼운\n" +
                        "thin 얇은, 가느다란, 마른\n" +
                        "thing 물건\n" +
                        "think 생각하다\n" +
                        "thirsty 목마른\n" +
                        "this 이~, 이사람, 이것\n" +
                        "thousand 1,000, 천의\n" +
                        "through ~을 꿰뚫어, ~을 통과하여\n" +
                        "throw 던지다, 내던지다\n" +
                        "thunder 천둥\n" +
                        "ticket 표, 티켓\n" +
                        "tie ~을 묶다, 매다, 넥타이\n" +
                        "tiger 호랑이\n" +
                        "till ~할 때까지, ~까지\n" +
                        "time 시간, 시각, 곱하기\n" +
                        "tired 피곤한, 지친, 싫증난, 질린\n" +
                        "to ~에, ~로, ~에게\n" +
                        "today 오늘\n" +
                        "together 함께, 같이\n" +
                        "tomato 토마토\n" +
                        "tomorrow 내일\n" +
                        "tonight 오늘 밤\n" +
                        "too 또한, 역시, 너무, 지나치게\n" +
                        "tooth 이, 치아\n" +
                        "top 꼭대기, 한껏, 최고\n" +
                        "touch (손으로)만지다, ~에 대다\n" +
                        "town 소도시\n" +
                        "toy 장난감\n" +
                        "train 기차\n" +
                        "travel 여행하다\n" +
                        "tree 나무\n" +
                        "trip 여행\n" +
                        "truck 트럭\n" +
                        "true 진실의, 정말인\n" +
                        "try ~을 해보다, 시도하다, 노력하다\n" +
                        "tulip 튤립\n" +
                        "turn 돌다, ~을 돌리다\n" +
                        "twice 두 번, 2회\n" +
                        "umbrella 우산\n" +
                        "uncle 아저씨, 삼촌, 숙부\n" +
                        "under ~의 밑에, ~아래인\n" +
                        "understand 이해하다, 알아듣다\n" +
                        "until ~까지\n" +
                        "up 위로, 위쪽으로\n" +
                        "use ~을 사용하다, 쓰다\n" +
                        "usual 늘 하는, 흔히 있는\n" +
                        "vacation 방학, 휴가\n" +
                        "vegetable 채소, 야채\n" +
                        "very 아주, 대단히\n" +
                        "video 비디오\n" +
                        "village 마을\n" +
                        "violin 바이올린\n" +
                        "visit 방문하다\n" +
                        "wait 기다리다\n" +
                        "wake 잠이 깨다, ~을 깨우다\n" +
                        "walk 걷기, 산책, 걷다\n" +
                        "wall 벽, 담\n" +
                        "want ~을 원하다, ~하고 싶다\n" +
                        "war 전쟁\n" +
                        "warm 따뜻한\n" +
                        "wash ~을 씻다\n" +
                        "waste 낭비하다\n" +
                        "watch 지켜보다, 손목시계\n" +
                        "water 물\n" +
                        "way 길, 도로, 방법, 방식\n" +
                        "we 우리\n" +
                        "weak 약한, 힘없는, 허약한\n" +
                        "wear (옷을)입다\n" +
                        "weather 날씨, 기후\n" +
                        "week 주, 1주일\n" +
                        "welcome 환영하다\n" +
                        "well 잘, 훌륭하게\n" +
                        "west 서쪽\n" +
                        "wet 젖은\n" +
                        "what 무엇, 무슨\n" +
                        "when ~할 때, 언제\n" +
                        "where ~곳, 어디에\n" +
                        "which 어느 것, 어느~\n" +
                        "white 흰색의\n" +
                        "who 누구\n" +
                        "why 왜, 어째서\n" +
                        "wide 폭이 넓은\n" +
                        "will ~일 것이다, ~하겠다\n" +
                        "win 이기다\n" +
                        "wind 바람, ~을 감다\n" +
                        "window 창문\n" +
                        "wing (새.곤충 등의) 날개\n" +
                        "winter 겨울\n" +
                        "with ~와 함께, ~으로, ~을 써서\n" +
                        "woman 여자, 여성\n" +
                        "wonder 놀랄 만한 일, 궁금해 하다\n" +
                        "wood 목재, 재목\n" +
                        "word 단어, 낱말\n" +
                        "work 일, 일하다, 근무하다\n" +
                        "world 세계, 세상\n" +
                        "write 쓰다\n" +
                        "wrong 나쁜, 잘못된, 틀린\n" +
                        "xylophone 실로폰\n" +
                        "yeah 네\n" +
                        "year 해, 년, (나이) ~살\n" +
                        "yellow 노란색, 노란색의\n" +
                        "yes 네, 그렇습니다\n" +
                        "yesterday 어제\n" +
                        "yet 아직, 벌써\n" +
                        "you 너, 너희들\n" +
                        "young 젊은, 어린\n" +
                        "zero 영(0), 영의\n" +
                        "zoo 동물원\n"

        /**
         * Every parsed entry, in the same order as the non-blank lines of words. It is private and
         * only read through the word getter, and its size is the number of non-blank lines in
         * words.
         */
        private val vocabulary: List<English>
        /**
         * Subset of vocabulary whose spelling has more than three characters, in vocabulary's
         * order. It is built once in init, so wordForTTS only indexes into it and does no
         * filtering on each read.
         */
        private val vocabularyForTTS: List<English>

        /**
         * Runs once, during companion initialization, and does all parsing up front so that the
         * getters below are a single index lookup each. words is a compile-time constant, so it is
         * already available here. The two lists it assigns are not changed afterwards by anything
         * in this class.
         */
        init {
            // Mutable buffer used only while parsing; it is then stored in vocabulary under the
            // read-only List type, and nothing in this class adds to it after that assignment.
            val list = ArrayList<English>()

            // forEachLine reads the string line by line, with line terminators removed, and closes
            // the reader when done. The first line is empty because words starts with a newline.
            // return@forEachLine leaves only the lambda for the current line, not the whole loop,
            // so that empty line and any line made only of whitespace are skipped while parsing
            // continues with the next line. As a result, every stored entry comes from a non-blank
            // source line.
            StringReader(words).forEachLine { line ->
                if (line.isBlank()) return@forEachLine

                // Splitting on a single space always yields at least one part, so parts[0] exists
                // for every line: it holds the text before the first space, or the whole line when
                // the line has no space. For example, "apple 사과" gives parts ["apple", "사과"]. Only
                // parts[0] is used below, so how the rest of the line splits does not matter.
                val parts = line.split(" ")

                // meaning is cut from the original line with substring, starting at the end of the
                // headword, rather than rebuilt from parts, so the glosses keep their original
                // spacing and commas. The cut starts at the separating space itself, which
                // therefore stays at the front of meaning. For example, "apple 사과" gives spell
                // "apple", whose length is 5, and meaning " 사과", the substring from index 5 on. A
                // line with no space would give an empty meaning, since the substring would start
                // at the line's own length.
                list.add(English(
                        spell = parts[0],
                        meaning = line.substring(parts[0].length)))
            }

            // Assigned after the loop, so vocabulary is set exactly once and holds every parsed
            // entry in line order. The same list object is then read by the filter on the next
            // line and by the word getter.
            vocabulary = list
            // filter builds a new list, keeping vocabulary's order, of the entries whose spell is
            // longer than three characters, counted in UTF-16 chars. For example, "apple" (5) and
            // "about" (5) are kept, while "cat" (3), "ago" (3) and "an" (2) are dropped. This line
            // reads vocabulary, and the compiler requires a val to be assigned before it is read
            // here, so it must stay after the assignment above.
            vocabularyForTTS = vocabulary.filter { it.spell.length > 3 }
        }

        /**
         * Computed property with no backing field: each read calls random with the list size again
         * and uses the result as an index, so consecutive reads may return different entries. The
         * lookup succeeds only when random returns a value from 0 until vocabulary.size, since
         * List indexing throws outside that range. Callers receive the stored English object
         * itself, but it is a data class with read-only properties, so they cannot alter the
         * list's entries through it.
         */
        val word: English
            get() = vocabulary[random(vocabulary.size)]

        /**
         * Same selection as word, but over the filtered list, so every entry returned has a
         * spelling of at least four characters; a short word such as "cat" is never returned here.
         * The index comes from random called with vocabularyForTTS.size, so it is sized for the
         * filtered list and is used only on that list, never on vocabulary. Each read makes a new
         * pick, independent of any earlier read of word or wordForTTS.
         */
        val wordForTTS: English
            get() = vocabularyForTTS[random(vocabularyForTTS.size)]
    }
}
