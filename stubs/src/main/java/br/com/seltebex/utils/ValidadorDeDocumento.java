/*
 * Working replacement of the maker's library class br.com.seltebex.utils.ValidadorDeDocumento (not
 * available), written from its callers: checks a CPF (11 digits) or a CNPJ (14 digits) by its two
 * check digits (modulo 11). The callers pass the number without mask; anything other than the
 * right count of digits, and numbers of one repeated digit, are not valid.
 */
package br.com.seltebex.utils;

public final class ValidadorDeDocumento {

	private static final int[] PESOS_CPF = { 11, 10, 9, 8, 7, 6, 5, 4, 3, 2 };
	private static final int[] PESOS_CNPJ = { 6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2 };

	private ValidadorDeDocumento() {
	}

	public static boolean ehCpfValido(String cpf) {
		return digitosConferem(cpf, 11, PESOS_CPF);
	}

	public static boolean ehCnpjValido(String cnpj) {
		return digitosConferem(cnpj, 14, PESOS_CNPJ);
	}

	/**
	 * The first check digit is computed over the first n-2 digits with the last n-2 weights, the
	 * second over the first n-1 digits with all the weights: remainder of the weighted sum by 11,
	 * below 2 gives 0, else 11 minus it.
	 */
	private static boolean digitosConferem(String numero, int tamanho, int[] pesos) {
		if (numero == null || numero.length() != tamanho || !numero.chars().allMatch(c -> c >= '0' && c <= '9')
				|| numero.chars().distinct().count() == 1) {
			return false;
		}
		return digitoVerificador(numero, tamanho - 2, pesos) == numero.charAt(tamanho - 2) - '0'
				&& digitoVerificador(numero, tamanho - 1, pesos) == numero.charAt(tamanho - 1) - '0';
	}

	private static int digitoVerificador(String numero, int quantidade, int[] pesos) {
		int soma = 0;
		int deslocamento = pesos.length - quantidade;
		for (int i = 0; i < quantidade; i++) {
			soma += (numero.charAt(i) - '0') * pesos[deslocamento + i];
		}
		int resto = soma % 11;
		return resto < 2 ? 0 : 11 - resto;
	}
}
