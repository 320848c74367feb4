/*
 * Turns three embedded text tables into lists of Hanja records, one per line, each holding a
 * character, its meaning and its reading. The companion builds grade8, grade7semi and grade7 once,
 * when it is first used.
 */
package com.zentalor.brawlercollection.data

import java.io.StringReader

data class Hanja(val char: String, val meaning: String, val sound: String) {

    companion object {
        val grade8 = build(hanja8)
        val grade7semi = build(hanja7semi)
        val grade7 = build(hanja7)

        /**
         * Splits each line on single spaces and keeps the first three fields, so a shorter line
         * throws and extra fields are dropped. Repeated characters such as 洞 stay as separate
         * entries, in text order.
         */
        private fun build(chars: String): List<Hanja> {
            val list = mutableListOf<Hanja>()
            StringReader(chars).forEachLine {
                val args = it.split(" ")
                list += Hanja(args[0], args[1], args[2])
            }
            return list
        }
    }
}

/**
 * Hanja lists, one "<character> <meaning> <reading>" entry per line
 **/

internal val hanja7 =
    """
歌 노래 가
口 입 구
旗 기 기
洞 마을 동
洞 밝을 통
同 한가지 동
冬 겨울 동
登 오를 등
來 올 래
老 늙을 로
里 마을 리
林 수풀 림
面 낯 면
命 목숨 명
文 글월 문
問 물을 문
百 일백 백
夫 남편 부
算 셈 산
色 빛 색
夕 저녁 석
所 바 소
少 적을 소
數 셈 수
數 자주 삭
植 심을 식
心 마음 심
語 말씀 어
然 그러할 연
有 있을 유
育 기를 육
邑 고을 읍
入 들 입
字 글자 자
祖 할아버지 조
住 살 주
主 주인 주
重 무거울 중
紙 종이 지
地 땅 지
川 내 천
天 하늘 천
千 일천 천
草 풀 초
村 마을 촌
秋 가을 추
春 봄 춘
出 날 출
便 똥오줌 변
便 편할 편
夏 여름 하
花 꽃 화
休 쉴 휴
    """.trimIndent()


/**
 * Fields may not contain spaces, so alternative readings or meanings are joined with a slash
 * inside one field.
 */
internal val hanja7semi =
    """
家 집 가
間 사이 간
江 강 강
車 수레 거/차
空 빌 공
工 만들 공
記 기록할 기
氣 기운 기
男 사내 남
內 안 내
農 농사 농
答 답할 답
道 길 도
動 움직일 동
力 힘 력
立 설 립
每 매양 매
名 이름 명
物 물건 물
方 모 방
不 아닐 불/부
事 일 사
上 위 상
姓 성씨 성
世 누리 세
手 손 수
市 시장 시
時 때 시
食 밥 식
食 먹일 사
安 편안할 안
午 낮 오
右 오른 우
自 스스로 자
子 아들 자
場 마당 장
電 번개 전
前 앞 전
全 온전할 전
正 바를 정
足 발/족할 족
左 왼 좌
直 곧을 직
平 평평할 평
下 아래 하
漢 한나라 한
海 바다 해
話 말씀 화
活 살 활
孝 효도 효
後 뒤 후
    """.trimIndent()


internal val hanja8 =
    """
校 학교 교
敎 가르칠 교
九 아홉 구
國 나라 국
軍 군사 군
金 쇠 금
金 성씨 김
南 남녘 남
女 여자 녀
年 해 년
大 큰 대
東 동녘 동
六 여섯 륙
萬 일만 만
母 어미 모
木 나무 목
門 문 문
民 백성 민
北 북녘 북
北 달아날 배
白 흰 백
父 아비 부
四 넉 사
山 뫼 산
三 석 삼
生 날 생
西 서녘 서
先 먼저 선
小 작을 소
水 물 수
室 집 실
十 열 십
五 다섯 오
王 임금 왕
外 바깥 외
月 달 월
二 두 이
人 사람 인
日 해 일
一 한 일
長 길 장
弟 아우 제
中 가운데 중
靑 푸를 청
寸 마디 촌
七 일곱 칠
土 흙 토
八 여덟 팔
學 배울 학
韓 나라이름 한
兄 형 형
火 불 화
    """.trimIndent()
