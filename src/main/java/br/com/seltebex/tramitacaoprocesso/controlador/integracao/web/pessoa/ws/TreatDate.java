package br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws;

import br.com.seltebex.utils.model.Competencia;
import br.com.seltebex.utils.model.Periodo;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

/**
 * Static date helpers. Day-based results use the JVM default time zone, and the Calendar overloads
 * often change the Calendar passed in.
 */
public class TreatDate {

	/**
	 * Adiciona dias em um Calendar
	 * @param data
	 * @param dias
	 * @return
	 */
	public static Date adicionaDiasToDate(Calendar data, Integer dias){
		return adicionaDiasToDate(data.getTimeInMillis(), dias);
	}

	/**
	 * Adiciona dias em um Calendar
	 * @param data
	 * @param dias
	 * @return
	 */
	public static Calendar adicionaDiasToCalendar(Calendar data, Integer dias){
		// Returns a new Calendar and leaves the argument unchanged. Adding by DAY_OF_YEAR carries
		// across years: 31/12 plus 1 gives 01/01.
		Calendar novaData = Calendar.getInstance();
		novaData.setTimeInMillis(data.getTimeInMillis());
		novaData.add(Calendar.DAY_OF_YEAR, dias);
		return novaData;
	}

	/**
	 * Adiciona minutos em um Date
	 * @param data
	 * @param minutos
	 * @return
	 */
	public static Date adicionaMinutosToDate(Date data, Integer minutos){
		return adicionaMinutosToDate(data.getTime(), minutos);
	}

	/**
	 * Converte data para Calendar e adiciona dias
	 * @param data
	 * @param dias
	 * @return
	 */
	public static Date adicionaDiasToDate(Date data, Integer dias){
		return adicionaDiasToDate(data.getTime(), dias);
	}

	/**
	 * Converte data para Calendar e adiciona anos
	 * @param data
	 * @param anos
	 * @return
	 */
	public static Date adicionaAnosToDate(Date data, Integer anos){
		return adicionaAnosToDate(data.getTime(), anos);
	}

	/**
	 * Converte data para Calendar e adiciona meses
	 * @param data
	 * @param meses
	 * @return
	 */
	public static Date adicionaMesesToDate(Date data, Integer meses){
		return adicionaMesesToDate(data.getTime(), meses);
	}

	/**
	 * Converte data em ms(milisegundos) para Calendar e adiciona dias
	 * @param dataInMillis
	 * @param dias
	 * @return
	 */
	public static Date adicionaDiasToDate(Long dataInMillis, Integer dias){
		Calendar novaData = Calendar.getInstance();
		novaData.setTimeInMillis(dataInMillis);
		novaData.add(Calendar.DAY_OF_YEAR, dias);
		return new Date(novaData.getTimeInMillis());
	}

	
	/**
	 * Adiciona minutos em um Date de milisegundos
	 * @param dataInMillis
	 * @param minutos
	 * @return
	 */
	public static Date adicionaMinutosToDate(Long dataInMillis, Integer minutos){
		Calendar novaData = Calendar.getInstance();
		novaData.setTimeInMillis(dataInMillis);
		novaData.add(Calendar.MINUTE, minutos);
		return new Date(novaData.getTimeInMillis());
	}

	/**
	 * Converte data em ms(milisegundos) para Calendar e adiciona anos
	 * @param dataInMillis
	 * @param anos
	 * @return
	 */
	public static Date adicionaAnosToDate(Long dataInMillis, Integer anos){
		Calendar novaData = Calendar.getInstance();
		novaData.setTimeInMillis(dataInMillis);
		novaData.add(Calendar.YEAR, anos);
		return new Date(novaData.getTimeInMillis());
	}

	/**
	 * Converte data em ms(milisegundos) para Calendar e adiciona meses
	 * @param dataInMillis
	 * @param meses
	 * @return
	 */
	public static Date adicionaMesesToDate(Long dataInMillis, Integer meses){
		Calendar novaData = Calendar.getInstance();
		novaData.setTimeInMillis(dataInMillis);
		// Calendar.add clamps to the last valid day: 31/01 plus 1 month gives 28/02, or 29/02 in a
		// leap year.
		novaData.add(Calendar.MONTH, meses);
		return new Date(novaData.getTimeInMillis());
	}

	/**
	 * Agrupa periodos
	 * @param periodos
	 * @return
	 */
	public static Collection<Periodo> agrupaPeriodos(Collection<Periodo> periodos){
		Boolean temConflito = Boolean.FALSE;
		Collection<Periodo> novaCollection = new ArrayList<Periodo>();

		if(periodos == null || periodos.isEmpty()){
			return novaCollection;
		}

		//Se tiver só um, já retorna
		if(periodos.size() == 1){
			// Returns the caller's own collection, not a copy, so changes to the result reach the
			// input.
			return periodos;
		}

		// Merges overlapping periods into clones held in novaCollection, widening an entry's start
		// or end in place. One pass can leave new overlaps between widened entries, so the pass is
		// repeated until no entry is widened. Example: [1..10] and [5..15] become [1..15], and a
		// second pass on that single entry stops.
		for (Periodo periodo : periodos) {
			
			if(novaCollection.isEmpty()){
				novaCollection.add((Periodo)periodo.clone());
				continue;
			}

			Boolean conflitoPeriodoMenorOuIgual = Boolean.FALSE;
			Boolean conflitoPeriodoMaior = Boolean.FALSE;

			for (Periodo nova : novaCollection) {
				//Conflito caso ele fique dentro de um que já existe
				if(periodo.getDtInicio().compareTo(nova.getDtInicio()) >= 0 && periodo.getDtFinal().compareTo(nova.getDtFinal()) <= 0 ){
					conflitoPeriodoMenorOuIgual = Boolean.TRUE;
				}

				//Conflito caso ele seja maior, mas comece no periodo encontrado
				if(periodo.getDtInicio().compareTo(nova.getDtInicio()) >= 0 && periodo.getDtInicio().compareTo(nova.getDtFinal()) < 0 && periodo.getDtFinal().compareTo(nova.getDtFinal()) > 0 ){
					conflitoPeriodoMaior = Boolean.TRUE;

					//O final da nova recebe o final do periodo
					nova.setDtFinal(periodo.getDtFinal());
				}

				//Conflito caso termine dentro do periodo que estamos avaliando, mas comece antes
				if(periodo.getDtFinal().compareTo(nova.getDtInicio()) > 0 && periodo.getDtFinal().compareTo(nova.getDtFinal()) <= 0 && periodo.getDtInicio().compareTo(nova.getDtInicio()) < 0 ){
					conflitoPeriodoMaior = Boolean.TRUE;

					//O inicio da nova recebe o inicio do periodo
					nova.setDtInicio(periodo.getDtInicio());
				}

				//Conflito caso seja maior que um periodo já coletado
				if(periodo.getDtInicio().compareTo(nova.getDtInicio()) < 0 && periodo.getDtFinal().compareTo(nova.getDtFinal()) > 0 ){
					conflitoPeriodoMaior = Boolean.TRUE;
					//Setando novo periodo na nova
					nova.setDtInicio(periodo.getDtInicio());
					nova.setDtFinal(periodo.getDtFinal());
				}
			}

			//Não obteve conflito: sem sobreposicao
			if(!conflitoPeriodoMaior && !conflitoPeriodoMenorOuIgual){
				novaCollection.add((Periodo)periodo.clone());
			}

			//marca que houve conflito para reagrupar
			if(conflitoPeriodoMaior){
				temConflito = Boolean.TRUE;
			}
		}

		//se tem conflito, retorno o mesmo metodo de novo
		if(temConflito){
			// Recursion always stops: a pass with no widening returns, and each widening pass
			// keeps the list at most as long as its input.
			return agrupaPeriodos(novaCollection);
		}

		return novaCollection;
	}
	
	/**
	 * ajusta a hora do calendar para 23:59:59:000
	 * 
	 * @param calendar
	 * @return
	 */
	public static Calendar ajustaHoraPara23e59(Calendar calendar) {

		SimpleDateFormat formatHour = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		SimpleDateFormat formatoData = new SimpleDateFormat("dd/MM/yyyy");
		try {
			// Reparsing the formatted day at 23:59:59 also zeroes the milliseconds. The Calendar
			// passed in is changed and returned. On ParseException it is returned unchanged.
			Date dt = formatHour.parse(formatoData.format(calendar.getTime())
					+ " 23:59:59");
			calendar.setTime(dt);
			return calendar;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	/**
	 * ajusta a hora do date para 23:59:59:000
	 * 
	 * @param data
	 * @return
	 */
	public static Date ajustaHoraPara23e59(Date data) {
		Calendar calendar = Calendar.getInstance();
		// Works on a new Calendar, so the Date passed in is not changed.
		calendar.setTimeInMillis(data.getTime());
		ajustaHoraPara23e59(calendar);

		return calendar.getTime();
	}

	/**
	 * Retorna o bimestre a partir de uma data
	 * 
	 * @param data
	 * @return
	 */
	public static Integer getBimestre(Date data) {
		
		return getBimestre(getMonth(data));
	}

	/**
	 * Retorna Calendar a partir de uma data
	 * 
	 * @param date
	 * @return
	 */
	public static Calendar getCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		return calendar;
	}

	/**
	 * Retorna Timestamp a partir de uma data
	 * 
	 * @param dtPeriodo
	 * @param hora
	 * @return
	 */
	public static Timestamp getDataTimestamp(Date dtPeriodo, String hora) {

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		SimpleDateFormat formatoData = new SimpleDateFormat("dd/MM/yyyy");

		Date data = null;
		Timestamp ts = null;
		try {
			// hora must match HH:mm. On a parse failure the error is printed and null is returned.
			data = sdf.parse(formatoData.format(dtPeriodo) + " " + hora);
			if (data != null) {
				ts = new Timestamp(data.getTime());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return ts;
	}

	/**
	 * Retorna Date a partir de um Calendar
	 * 
	 * @param calendar
	 * @return
	 */
	public static Date getDate(Calendar calendar) {
		// The new Date is discarded; the result is always calendar.getTime().
		Date date = new Date();
		date = calendar.getTime();
		return date;
	}

	/**
	 * Retonar data formatada
	 * 
	 * @param calendar
	 * @param pattern
	 * @return
	 */
	public static String getDate(Calendar calendar, String pattern) {
		// A null Calendar gives an empty string and not an exception; the other formatters do the
		// same for null.
		if (calendar == null) {
			return "";
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		return simpleDateFormat.format(calendar.getTime());
	}

	/**
	 * Retorna calendar a partir de uma data
	 * 
	 * @param date
	 * @return
	 */
	public static Calendar getDate(Date date) {
		return getCalendar(date);
	}

	/**
	 * Retonar data formatada
	 * 
	 * @param data
	 *            a ser formatada
	 * @return
	 */
	public static String formatar(Date date) {
		if (date == null) {
			return "";
		}

		return formatar(date, "dd/MM/yyyy");
	}

	/**
	 * Retonar data formatada
	 * 
	 * @param data
	 *            a ser formatada
	 * @param pattern
	 *            regra de formatação
	 * @return
	 */
	public static String formatar(Date date, String pattern) {
		if (date == null) {
			return "";
		}

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		return simpleDateFormat.format(date);
	}

	/**
	 * Retorna Calendar a partir de uma data
	 * 
	 * @param dia
	 * @param mes
	 * @param ano
	 * @return
	 */
	public static Calendar getCalendar(Integer dia, Integer mes, Integer ano) {
		// mes is 0-based here (Calendar.MONTH), unlike getDate(Integer, Integer, Integer). The
		// time of day is the current clock time. The lenient Calendar rolls invalid days forward,
		// so (31, 1, 2023) gives 3 March 2023.
		Calendar dt = Calendar.getInstance();
		dt.set(Calendar.DAY_OF_MONTH, dia);
		dt.set(Calendar.MONTH, mes);
		dt.set(Calendar.YEAR, ano);

		return dt;
	}
	
	public static Date getDate(Integer dia, Integer mes, Integer ano) {
		// mes is 1-based, and LocalDate.of throws DateTimeException for an invalid day instead of
		// rolling it forward.
		LocalDate localDate = LocalDate.of(ano, mes, dia);

        return converter(localDate);
	}

	/**
	 * Retorna Data a partir de uma String com padrao
	 * 
	 * @param dateStr
	 * @return
	 */
	public static Date getDate(String dateStr) {
		return getDate(dateStr, "dd/MM/yyyy");
	}

	/**
	 * Retorna Data a partir de uma String com padrao com hora
	 * 
	 * @param dateStr
	 * @return
	 */
	public static Date getDataEHora(String dateStr) {
		return getDate(dateStr, "dd/MM/yyyy HH:mm");
	}

	/**
	 * Retorna a data e horar a partir de uma data
	 * 
	 * @param date
	 * @return
	 */
	public static String getDataEHora(Date date) {
		return formatar(date, "dd/MM/yyyy HH:mm");
	}

	/**
	 * Retorna Data a partir de uma String com o parametro de formatação
	 * 
	 * @param dateStr
	 * @param pattern
	 * @return
	 */
	public static Date getDate(String dateStr, String pattern) {
		// A new SimpleDateFormat per call, because instances are not thread-safe. The default
		// format is lenient, so "31/02/2024" parses as 02/03/2024. Parse failures become a
		// RuntimeException that includes the input text.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		try {
			Date date = new Date((format.parse(dateStr)).getTime());
			return date;
		} catch (ParseException e) {
			throw new RuntimeException("Erro ao montar data: '" + dateStr + "'", e);
		}
	}

	/**
	 * Retorna uma data a partir do Timestamp
	 * 
	 * @param timestamp
	 * @param pattern
	 * @return
	 */
	public static String getDate(Timestamp timestamp, String pattern) {
		if (timestamp == null) {
			return "";
		}

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		return simpleDateFormat.format(timestamp);
	}

	/**
	 * Retorna uma data formatada a partir do Date
	 * 
	 * @param date
	 * @param pattern
	 * @return
	 */
	public static String getDate(Date date, String pattern) {
		return formatar(date, pattern);
	}

	/**
	 * Pega dia do mes a partir de um calendar
	 * 
	 * @param calendar
	 * @return
	 */
	public static Integer getDayOfMonth(Calendar calendar) {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Pega dia do mes a partir de um Date
	 * 
	 * @param date
	 * @return
	 */
	public static Integer getDayOfMonth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		return getDayOfMonth(calendar);
	}

	/**
	 * Retorna a diferenca de dias entre duas datas
	 * 
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static Integer getDias(Calendar d1, Calendar d2) {
		long t1 = d1.getTimeInMillis();
		long t2 = d2.getTimeInMillis();
		// Elapsed milliseconds truncated toward zero, so 47 hours gives 1. A 23-hour
		// daylight-saving day gives 0. The result is positive when d1 is later.
		return (int) ((t1 - t2) / (24 * 3600 * 1000));
	}

	/**
	 * Retorna a diferenca de dias entre duas datas
	 * 
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static Integer getDias(Long d1, Long d2) {
		// Counts calendar dates in the default zone and ignores the time. Example: 23:00 to 01:00
		// the next day gives 1 here, where the Calendar overload gives 0.
		LocalDate inicio = Instant.ofEpochMilli(d2).atZone(ZoneId.systemDefault()).toLocalDate();
		LocalDate fim = Instant.ofEpochMilli(d1).atZone(ZoneId.systemDefault()).toLocalDate();

		long duration = ChronoUnit.DAYS.between(inicio, fim);

		return (int) duration;
	}

	/**
	 * Retorna a quantidade de dias uteis
	 * 
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static Integer getDiasUteis(Calendar d1, Calendar d2) {
		// Both Calendars passed in are changed: each is set to midnight, and d1 is advanced until
		// it reaches d2.
		d1 = ajustaHoraParaZeroHoras(d1);
		d2 = ajustaHoraParaZeroHoras(d2);

		Integer diasUteis = 0;
		// Counts weekdays in (d1, d2]: the start day is excluded and the end day included.
		// Example: Friday to Monday gives 1. When d1 is not before d2 the result is 0. Holidays
		// are not taken into account.
		while (d1.before(d2)) {
			d1.set(Calendar.DAY_OF_MONTH, d1.get(Calendar.DAY_OF_MONTH) + 1);
			if (!isFimSemana(d1)) {
				diasUteis++;
			}
		}
		return diasUteis;
	}

	/**
	 * Retorna a data da pascoa a partir de um ano
	 * 
	 * @param year
	 * @return
	 */
	public static Calendar getEasterDay(Integer year) {
		// tabela de ajuste para o ano
		Integer[][] easterTable = new Integer[8][4];

		easterTable[0][0] = 1582; // anoInicial
		easterTable[0][1] = 1599; // anoFinal
		easterTable[0][2] = 22; // X
		easterTable[0][3] = 2; // Y

		easterTable[1][0] = 1600; // anoInicial
		easterTable[1][1] = 1699; // anoFinal
		easterTable[1][2] = 22; // X
		easterTable[1][3] = 2; // Y

		easterTable[2][0] = 1700; // anoInicial
		easterTable[2][1] = 1799; // anoFinal
		easterTable[2][2] = 23; // X
		easterTable[2][3] = 3; // Y

		easterTable[3][0] = 1800; // anoInicial
		easterTable[3][1] = 1899; // anoFinal
		easterTable[3][2] = 24; // X
		easterTable[3][3] = 4; // Y

		easterTable[4][0] = 1900; // anoInicial
		easterTable[4][1] = 1999; // anoFinal
		easterTable[4][2] = 24; // X
		easterTable[4][3] = 5; // Y

		easterTable[5][0] = 2000; // anoInicial
		easterTable[5][1] = 2099; // anoFinal
		easterTable[5][2] = 24; // X
		easterTable[5][3] = 5; // Y

		easterTable[6][0] = 2100; // anoInicial
		easterTable[6][1] = 2199; // anoFinal
		easterTable[6][2] = 24; // X
		easterTable[6][3] = 6; // Y

		easterTable[7][0] = 2200; // anoInicial
		easterTable[7][1] = 2299; // anoFinal
		easterTable[7][2] = 25; // X
		easterTable[7][3] = 7; // Y

		// calculo da data da Pascoa pelo metodo de Gauss, usando X e Y da tabela
		int X = 0, Y = 0;

		// The year ranges do not overlap, so at most one row matches. Years outside 1582..2299
		// keep X = Y = 0.
		for (int i = easterTable.length - 1; i >= 0; i--) {
			if (year >= easterTable[i][0] && year <= easterTable[i][1]) {
				X = easterTable[i][2];
				Y = easterTable[i][3];
			}
		}

		int a = year % 19;
		int b = year % 4;
		int c = year % 7;
		int d = (19 * a + X) % 30;
		int e = (2 * b + 4 * c + 6 * d + Y) % 7;

		// Starts from the current instant; the time is zeroed at the end, after year, day and
		// month are set.
		Calendar dataPascoa = TreatDate.getAgoraCalendar();
		dataPascoa.set(Calendar.YEAR, year);

		// Gauss result: when d + e > 9 the date is April (d + e - 9), otherwise March (d + e +
		// 22). Example for 2024: a = 10, b = 0, c = 1, d = 4, e = 5, so d + e = 9 and the result
		// is 31 March.
		if ((d + e) > 9) {
			dataPascoa.set(Calendar.DAY_OF_MONTH, d + e - 9);
			dataPascoa.set(Calendar.MONTH, Calendar.APRIL);
		} else {
			dataPascoa.set(Calendar.DAY_OF_MONTH, d + e + 22);
			dataPascoa.set(Calendar.MONTH, Calendar.MARCH);
		}

		TreatDate.ajustaHoraParaZeroHoras(dataPascoa);

		return dataPascoa;
	}

	/**
	 * Retorna o primeiro dia do mes
	 * 
	 * @param ano
	 * @param mes
	 * @return
	 */
	public static Calendar getFirstDateMonth(int ano, int mes) {
		Calendar c = Calendar.getInstance();

		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, mes - 1);
		c.set(Calendar.YEAR, ano);
		c = ajustaHoraParaZeroHoras(c);

		return c;
	}

	/**
	 * Calcular a idade do cliente com base na data de
	 * nascimento do cliente e nos Calendar obtidos apartir da data.
	 * 
	 * @return - Idade em anos
	 */
	public static Integer getIdade(Calendar dtAtual, Calendar dtNascimento) {

		// Both arguments are changed: they are set to midnight, and dtNascimento is moved to the
		// current year.
		dtAtual = ajustaHoraParaZeroHoras(dtAtual);
		dtNascimento = ajustaHoraParaZeroHoras(dtNascimento);

		Integer idade = (dtAtual.get(Calendar.YEAR) - dtNascimento.get(Calendar.YEAR));
		// Birthday moved into the current year. If it falls after today, the year difference is
		// lowered by one. Example: born 10/06/2000 with today 09/06/2024 gives 23. With the
		// lenient Calendar, 29 February in a non-leap year resolves to 1 March.
		dtNascimento.set(Calendar.YEAR, dtAtual.get(Calendar.YEAR));

		if(dtAtual.compareTo(dtNascimento)<0){
			idade--;
		}		
		return idade;
	}

	/**
	 * Retorna o ultimo dia do mes a partir de um Calendar
	 * 
	 * @param dt
	 * @return
	 */
	public static Calendar getLastDateMonth(Calendar dt) {
		// The MONTH value stays 0-based, matching getCalendar. The time of day comes from the
		// current clock.
		Calendar lastDt = getCalendar(dt.getActualMaximum(Calendar.DAY_OF_MONTH), dt.get(Calendar.MONTH), dt.get(Calendar.YEAR));
		return lastDt;
	}

	/**
	 * Retorna o ultimo dia do mes e ajusta a hora para as 23h59
	 * 
	 * @param ano
	 * @param mes
	 * @return
	 */
	public static Calendar getLastDateMonth(int ano, int mes) {
		Calendar c = Calendar.getInstance();

		// Day 1 is set before the month change so the current day (e.g. 31) cannot roll a shorter
		// month into the next one. The last day is then taken from getActualMaximum.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, mes - 1);
		c.set(Calendar.YEAR, ano);
		c = getLastDateMonth(c);
		c = ajustaHoraPara23e59(c);

		return c;
	}

	/**
	 * Retorna a quantidade de meses entre duas datas por ano e mês
	 * 
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static Integer getMesesCalendario(Calendar d1, Calendar d2) {
		// Counts calendar months only and ignores the day. Example: 31/01/2024 against 01/12/2023
		// gives 1.
		Integer difAno = (d1.get(Calendar.YEAR) - d2.get(Calendar.YEAR)) * 12;
		Integer difMes = (d1.get(Calendar.MONTH) - d2.get(Calendar.MONTH)) + difAno;
		return difMes;
	}

	/**
	 * Retorna a quantidade de meses entre duas datas por ano e mês
	 * 
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static Integer getMesesCalendario(Date d1, Date d2) {
		Calendar calD1 = Calendar.getInstance();
		calD1.setTime(d1);
		Calendar calD2 = Calendar.getInstance();
		calD2.setTime(d2);

		return getMesesCalendario(calD1, calD2);
	}

	/**
	 * Retorna o intervalo de meses entre duas datas sendo que somente os meses completos que serão considerados
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static Integer getMesesIntervalo(Calendar d1, Calendar d2) {
		Integer difMeses = getMesesCalendario(d1, d2);

		// Uses d1's day inside d2's month. If that date is later than d2, the partial month at the
		// start is counted before the final -1. Example: d1 15/03, d2 10/01 gives 2. d1 05/03, d2
		// 10/01 gives 1. dtAux carries the current clock time, so on an equal day the result
		// depends on d2's time.
		Calendar dtAux = getCalendar(d1.get(Calendar.DAY_OF_MONTH), d2.get(Calendar.MONTH), d2.get(Calendar.YEAR));

		if (dtAux.after(d2)) {
			difMeses++;
		}

		return difMeses - 1;
	}

	/**
	 * Retorna o mes a partir de um Calendar
	 * 
	 * @param calendar
	 * @return
	 */
	public static Integer getMonth(Calendar calendar) {
		// Calendar.MONTH is 0-based; the +1 gives 1 = January.
		return calendar.get(Calendar.MONTH) + 1;
	}

	/**
	 * Retorna o mes a partir de um Date
	 * 
	 * @param date
	 * @return
	 */
	public static Integer getMonth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		return getMonth(calendar);
	}

	/**
	 * Pega o nome do mes por extenso
	 * 
	 * @param date
	 * @return
	 */
	public static String getMonthName(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		return getMonthName(getMonth(calendar));
	}

	/**
	 * Pega o nome do mes por extenso
	 * 
	 * @param mes
	 * @return
	 */
	public static String getMonthName(Integer mes) {
		// Returns null for months outside 1..12.
		return getMonthsMap().get(mes);
	}

	/**
	 * Retorna um HashMap com o indice do mes(1 = janeiro ...) e o valor seu nome
	 * 
	 * @return
	 */
	public static HashMap<Integer, String> getMonthsMap() {
		HashMap<Integer, String> months = new HashMap<Integer, String>();
		months.put(1, "Janeiro");
		months.put(2, "Fevereiro");
		months.put(3, "Março");
		months.put(4, "Abril");
		months.put(5, "Maio");
		months.put(6, "Junho");
		months.put(7, "Julho");
		months.put(8, "Agosto");
		months.put(9, "Setembro");
		months.put(10, "Outubro");
		months.put(11, "Novembro");
		months.put(12, "Dezembro");

		return months;
	}

	/**
	 * Retorna um HashMap com o indice do dia e o valor seu nome
	 * <p>
	 * Este metodo retorna os feriados nacionais fixos
	 * 
	 * @param year
	 *            ano (se for passado em branco, será utilizado o ano atual)
	 * @return
	 */
	public static HashMap<Date, String> getNationalHolidaysFixedMap(Integer year) {

		if (year == null) {
			year = TreatDate.getAgoraCalendar().get(Calendar.YEAR);
		}

		HashMap<Date, String> map = new HashMap<Date, String>();

		HashMap<String, String> nationalHolidaysMap = getNationalHolidaysFixedMap();
		for (String dia : nationalHolidaysMap.keySet()) {
			try {
				// Keys are Date values at midnight in the default zone. Lookups match only on the
				// exact same millis. An entry that fails to parse is skipped.
				map.put(getDate(dia + "/" + year, "dd/MM/yyyy"), nationalHolidaysMap.get(dia));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return map;
	}

	/**
	 * Retorna um HashMap com o indice do dia e o valor seu nome
	 * <p>
	 * Este método retorna os feriados nacionais fixos e variaveis
	 * 
	 * @param year
	 *            ano (se for passado em branco, será utilizado o ano atual)
	 * @return
	 */
	public static HashMap<Date, String> getNationalHolidaysMap(Integer year) {
		HashMap<Date, String> map = new HashMap<Date, String>();
		map = getNationalHolidaysFixedMap(year);
		// A movable holiday on the same date as a fixed one replaces the fixed name.
		map.putAll(getNationalHolidaysVariablesMap(year));

		return map;
	}

	/**
	 * Retorna os feriados nacionais variaveis de acordo com a pascoa
	 * 
	 * @param year
	 * @return
	 */
	public static HashMap<Date, String> getNationalHolidaysVariablesMap(Integer year) {

		if (year == null) {
			year = TreatDate.getAgoraCalendar().get(Calendar.YEAR);
		}

		HashMap<Date, String> map = new HashMap<Date, String>();

		Calendar easterDay = TreatDate.getEasterDay(year);
		map.put(easterDay.getTime(), "Páscoa");
		// Each date gets a fresh Calendar from getEasterDay, because add changes the instance.
		// Offsets from Easter: -47, -2 and +60 days.
		Calendar carnavalDay = TreatDate.getEasterDay(year);
		carnavalDay.add(Calendar.DAY_OF_MONTH, -47);
		map.put(carnavalDay.getTime(), "Carnaval");
		Calendar sextaSantaDay = TreatDate.getEasterDay(year);
		sextaSantaDay.add(Calendar.DAY_OF_MONTH, -2);
		map.put(sextaSantaDay.getTime(), "Sexta-feira Santa");
		Calendar corpusChristiDay = TreatDate.getEasterDay(year);
		corpusChristiDay.add(Calendar.DAY_OF_MONTH, 60);
		map.put(corpusChristiDay.getTime(), "Corpus Christi");

		return map;
	}

	/**
	 * Pega o primeiro dia do mes a partir de uma data
	 * @param data
	 * @return
	 */
	public static Date getPrimeiroDiaDoMes(Date data) {

		Integer mes = getMonth(data);
		Integer ano = getYear(data);

		return getPrimeiroDiaDoMes(mes, ano);
	}

	public static Date getPrimeiroDiaDoMes(Integer mes, Integer ano) {

		// mes is 1-based. Values outside 1..12 make LocalDateTime.of throw DateTimeException.
		LocalDateTime localDateTime = LocalDateTime.of(ano, mes, 1, 0, 0, 0);

		return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
	}

	public static Date getPrimeiroDiaDaCompetencia(Competencia competencia) {

		return getPrimeiroDiaDoMes(competencia.getMes(), competencia.getAno());
	}

	/**
	 * Converte o time em um string de hora e minutos
	 * 
	 * @param time
	 * @return
	 */
	public static String getTimeStr(Time time) {
		Calendar c = Calendar.getInstance();
		// Formatted in the default zone, so the HH:mm shown depends on it.
		c.setTimeInMillis(time.getTime());

		return getDate(c, "HH:mm");
	}

	/**
	 * Retorna o ultimo dia do mes
	 * @param data
	 * @return
	 */
	public static Date getUltimoDiaDoMes(Date data) {

		Integer mes = getMonth(data);
		Integer ano = getYear(data);

		return getUltimoDiaDoMes(mes, ano);
	}

	public static Date getUltimoDiaDoMes(Integer mes, Integer ano) {

		YearMonth yearMonth = YearMonth.of(ano, mes);

		int ultimoDia = yearMonth.lengthOfMonth();

		// The last day at 23:59:59.000 in the default zone, so the whole final day is inside the
		// month.
		LocalDateTime localDate = LocalDateTime.of(ano, mes, ultimoDia, 23, 59, 59);
		return Date.from(localDate.atZone(ZoneId.systemDefault()).toInstant());
	}

	public static Date getUltimoDiaDaCompetencia(Competencia competencia) {

		return getUltimoDiaDoMes(competencia.getMes(), competencia.getAno());
	}
	

	/**
	 * Busca o ano apartir de um calendar
	 * 
	 * @param calendar
	 * @return
	 */
	public static Integer getYear(Calendar calendar) {
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * Busca o ano apartir de um Date
	 * 
	 * @param date
	 * @return
	 */
	public static Integer getYear(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		return getYear(calendar);
	}

	/**
	 * Retorna se o dia da semana do calendar e final de semana
	 * 
	 * @param date
	 * @return
	 */
	public static Boolean isFimSemana(Date date) {
		return  isFimSemana(getCalendar(date)); 
	}
	
	
	
	/**
	 * Retorna se o dia da semana do calendar e final de semana
	 * 
	 * @param calendar
	 * @return
	 */
	public static Boolean isFimSemana(Calendar calendar) {
		return (((calendar.get(Calendar.DAY_OF_WEEK)) == Calendar.SATURDAY) || ((calendar.get(Calendar.DAY_OF_WEEK)) == Calendar.SUNDAY));
	}

	/**
	 * Ajusta a data do Calendar para hora zerada
	 * 
	 * @param calendar
	 * @return
	 */
	public static Calendar ajustaHoraParaZeroHoras(Calendar calendar) {

		SimpleDateFormat formatoData = new SimpleDateFormat("dd/MM/yyyy");
		try {
			// Formatting to dd/MM/yyyy and parsing back keeps only the day, at midnight in the
			// default zone. The argument is changed in place.
			Date dt = formatoData.parse(formatoData.format(calendar.getTime()));
			calendar.setTime(dt);
			return calendar;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	/**
	 * Ajusta a data do Date para hora zerada
	 * 
	 * @param date
	 * @return
	 */
	public static Date ajustaHoraParaZeroHoras(Date date) {

		SimpleDateFormat formatoData = new SimpleDateFormat("dd/MM/yyyy");
		Date dt = date;
		try {
			// Returns a new Date and leaves the argument untouched. Unlike the Calendar overload,
			// a failure here throws.
			dt = formatoData.parse(formatoData.format(dt));
			return dt;
		} catch (ParseException e) {
			e.printStackTrace();

			throw new RuntimeException(e);
		}
	}

	/**
	 * Adiciona dias uteis a uma data
	 * 
	 * @param calendar
	 * @param qtDias
	 * @return
	 */
	public static Calendar setDataUtil(Calendar calendar, Integer qtDias) {
		Integer diasUteis = 0;
		// Changes and returns the same Calendar. qtDias <= 0 leaves it unchanged. The lenient day
		// overflow carries into the next month. Example: Friday plus 1 gives Monday.
		while (diasUteis < qtDias) {
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
			if (!isFimSemana(calendar)) {
				diasUteis++;
			}
		}
		return calendar;

	}
	
	/**
	 * Converte Date para java.sql.Date
	 * @param d
	 * @return
	 */
	public static java.sql.Date transformaEmSqlDate(Date d){
		return new java.sql.Date(d.getTime());
	}

	/**
	 * Retorna o bimestre a partir do mes (1 = janeiro ... 12 = dezembro)
	 * @param month
	 * @return
	 */
	public static Integer getBimestre(Integer month){
		// Unboxing a null month throws NullPointerException. Months outside 1..12 return null.
		// Example: 7 gives 4.
		switch ( month ) {
		
		case 1:
		case 2:
			return 1;
			
		case 3:
		case 4:
			return 2;			

		case 5:
		case 6:
			return 3;			

		case 7:
		case 8:
			return 4;			

		case 9:
		case 10:
			return 5;			

		case 11:
		case 12:
			return 6;			
			
		default:
			return null;
		}
	}
	
	/**
	 * Retorna os feriados nacionais fixos
	 * @return
	 */
	private static HashMap<String, String> getNationalHolidaysFixedMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			map.put("01/01", "Ano novo");
			map.put("21/04", "Tiradentes");
			map.put("01/05", "Dia do trabalhador");
			map.put("07/09", "Independência do Brasil");
			map.put("12/10", "Nossa Sra. Aparecida");
			map.put("02/11", "Finados");
			map.put("15/11", "Proclamação da República");
			map.put("25/12", "Natal");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;
	}

	/**
	 * Retorna Timestamp com agora
	 * @return
	 */
	public static Timestamp getAgoraTimestamp(){
		return new Timestamp(System.currentTimeMillis());
	}
	
	/**
	 * Retorna calendar do agora
	 * @return
	 */
	public static Calendar getAgoraCalendar(){
				return Calendar.getInstance();
	}

	/**
	 * Retorna o nome do dia da semana a partir de uma data
	 * @param data -
	 * @return -
	 */
	public static String getNomeDiaSemana(Date data){
		 String[] diasDaSemana = {"Domingo", "Segunda-feira", "Terça-feira", "Quarta-feira", "Quinta-feira", "Sexta-feira", "Sábado"};
		 // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the -1 maps Sunday to index 0.
		 return diasDaSemana[getCalendar(data).get(Calendar.DAY_OF_WEEK) - 1];
	}
	
	/**
	 * Ajustar para o primeiro dia do mes
	 * @param data -
	 * @return -
	 */
	public static Date ajustarParaOPrimeiroDiaDoMes(Date data) {

        // Converter Date para LocalDateTime
        LocalDateTime localDateTime = LocalDateTime.ofInstant(data.toInstant(), ZoneId.systemDefault());

        // Definir o dia para o primeiro dia do mês
        localDateTime = localDateTime.withDayOfMonth(1);

        // The time of day is kept; only the day of the month changes.
        return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }
	
	/**
	 * Ajustar para o ultimo dia do mes
	 * @param data -
	 * @return -
	 */
	public static Date ajustarParaOUltimoDiaDoMes(Date data) {

        // Converter Date para LocalDateTime
        LocalDateTime localDateTime = LocalDateTime.ofInstant(data.toInstant(), ZoneId.systemDefault());

        // Obter o último dia do mês e ajustar o LocalDateTime
        localDateTime = localDateTime.withDayOfMonth(localDateTime.getMonth().length(localDateTime.toLocalDate().isLeapYear()));

        // Converter LocalDateTime de volta para Date
        return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

	public static YearMonth converterParaYearMonth(Date data) {
		return YearMonth.of(getYear(data), getMonth(data));
	}
	
    /**
     * Obtém o nome do dia da semana para uma data específica.
     *
     * @param data Date da qual você deseja obter o nome do dia da semana.
     * @return Nome do dia da semana em português.
     */
    public static String obterNomeDoDiaDaSemana(Date data) {
        String[] diasDaSemana = {"Domingo", "Segunda-feira", "Terça-feira", "Quarta-feira", "Quinta-feira", "Sexta-feira", "Sábado"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        return diasDaSemana[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    } 
    
    public static String obterNomeDoDiaDaSemana(LocalDate data) {
        String[] diasDaSemana = {"Segunda-feira", "Terça-feira", "Quarta-feira", "Quinta-feira", "Sexta-feira", "Sábado", "Domingo"};
        // DayOfWeek.ordinal() is 0 for Monday, so this array starts at Monday, unlike the Date
        // overload.
        return diasDaSemana[data.getDayOfWeek().ordinal()];
    }
    
    /**
     * Retorna o primeiro dia do ano atual.
     *
     * @return A data do primeiro dia do ano atual.
     */
    public static Date getPrimeiroDiaDoAnoAtual() {
        // Obtenha a data atual
        LocalDateTime localDateTime = LocalDateTime.now();

        // Ajuste para o primeiro dia do ano atual
        localDateTime = localDateTime.withMonth(Month.JANUARY.getValue()).withDayOfMonth(1);

        // Converta LocalDateTime para Date
        Date primeioDiaDoAno = Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());

        // The current time is kept by the date adjustments, so it is zeroed here.
        return ajustaHoraParaZeroHoras(primeioDiaDoAno);
    }
    
    public static Date getUltimoDiaDoAnoAtual() {
        // Obtenha a data atual
        LocalDateTime localDateTime = LocalDateTime.now();

        // Ajuste para o último dia do ano atual
        localDateTime = localDateTime.withMonth(Month.DECEMBER.getValue()).withDayOfMonth(31);

        // Converta LocalDateTime para Date
        Date primeioDiaDoAno = Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());

        return ajustaHoraPara23e59(primeioDiaDoAno);
    }
    
    public static Date getUltimoDiaDoAno(Integer ano) {
        // Crie uma instância de LocalDate para o ano fornecido, dezembro e dia 31
        LocalDate localDate = LocalDate.of(ano, Month.DECEMBER, 31);

        // Converta LocalDate para Date
        Date ultimoDiaDoAno = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());

        return ajustaHoraPara23e59(ultimoDiaDoAno);
    }
    
	/**
	 * Converter de java.util.Date para LocalDateTime
	 * @param dateToConvert
	 * @return
	 */
	public static LocalDateTime converter(Date dateToConvert) {
	    // java.sql.Date.toInstant throws UnsupportedOperationException, so that type is converted
	    // through its epoch millis.
	    if (dateToConvert instanceof java.sql.Date) {
	        return Instant.ofEpochMilli(dateToConvert.getTime())
	                .atZone(ZoneId.systemDefault())
	                .toLocalDateTime();
	    } else {
	        return dateToConvert.toInstant()
	                .atZone(ZoneId.systemDefault())
	                .toLocalDateTime();
	    }
	}
	
	/**
	 * Converter de LocalDateTime para java.util.Date
	 */
	public static Date converter(LocalDateTime localDateTime) {
	    return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
	}
		
	/**
	 * Converter de LocalDate para java.util.Date
	 */
	public static Date converter(LocalDate localDate) {
	    return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
	}	

	 /**
     * Verifica se uma data específica é um domingo.
     *
     * @param date - Data a ser verificada.
     * @return - True se for domingo, False caso contrário.
     */
    public static Boolean ehDomingo(Date date) {
    	DayOfWeek dayOfWeek = converter(date).getDayOfWeek();    	
    	return dayOfWeek.equals(DayOfWeek.SUNDAY);
    }
	
    /**
     * Verifica se uma data específica é sábado ou domingo.
     *
     * @param date - Data a ser verificada.
     * @return - True se for sábado ou domingo, False caso contrário.
     */
    public static Boolean ehSabadoOuDomingo(Date date) {
        DayOfWeek dayOfWeek = converter(date).getDayOfWeek();    	
        return dayOfWeek.equals(DayOfWeek.SATURDAY) || dayOfWeek.equals(DayOfWeek.SUNDAY);
    }
    
	/**
	 * Retorna a quantidade de dias em um mês.
	 *
	 * @param data Data para obter a quantidade de dias no mês.
	 * @return Quantidade de dias no mês.
	 */
	public static int quantidadeDeDiasNoMes(Date data) {
		return YearMonth.from(converter(data)).lengthOfMonth();
	}
	
	public static String localDataPorExtenso(String cidade, Date dt) {
        // The month name depends on the default locale.
        SimpleDateFormat dateFmt = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy");
        return cidade + ", " + dateFmt.format(dt);
    }
	
	/**
	 * Método para verificar se um período de data inicial e final representa um mês completo.
	 *
	 * @param dataInicial A data inicial do período.
	 * @param dataFinal A data final do período.
	 * @return true se o período representa um mês completo, false caso contrário.
	 */
	public static boolean ehPeriodoMesCompleto(Date dataInicial, Date dataFinal) {
	    LocalDate dataInicialLocal = dataInicial.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	    LocalDate dataFinalLocal = dataFinal.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();

	    // Obtém o primeiro dia do mês da data inicial
	    LocalDate primeiroDiaDoMes = dataInicialLocal.withDayOfMonth(1);

	    // Obtém o último dia do mês da data final
	    YearMonth anoMesFinal = YearMonth.from(dataFinalLocal);
	    LocalDate ultimoDiaDoMes = anoMesFinal.atEndOfMonth();

	    // Verifica se as datas representam um mês completo
	    return dataInicialLocal.equals(primeiroDiaDoMes) && dataFinalLocal.equals(ultimoDiaDoMes);
	}
 }
