package br.com.seltebex.tramitacaoprocesso.model.utilitarios;

import br.com.seltebex.dao.ConsultaComParametros;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Permite que concatene em uma consulta com parametros
 */
public class ConsultaConcatenador extends ConsultaComParametros {

	/**
	 * Supplies the keyword for the chunked list filter; each value carries surrounding spaces so
	 * it can sit between a column name and a list.
	 */
	public enum IN_NOT_IN{
		IN(" IN "),NOT_IN(" NOT IN ");
		
		private final String value;
		
		IN_NOT_IN(String valor){
			this.value = valor;
		}
		
		public String value() {
			return value;
		}
		
		/**
		 * @return IN se contem == true ou NOT_IN
		 */
		public static IN_NOT_IN fromBool(boolean contem) {
			return contem ? IN : NOT_IN ;
		}
	}

	/**
	 * Overridden only to narrow the return type, so chained calls keep the helpers of this class.
	 */
	@Override
	public ConsultaConcatenador concatenar(String trecho) {
		super.concatenar(trecho);
		return this;
	}

	@Override
	public ConsultaConcatenador adicionarParametro(String chave, Object parametro) {
		super.adicionarParametro(chave, parametro);
		return this;
	}

	/**
	 * Concatena trecho se condicao for verdadeira
	 * 
	 * @param trecho
	 * @param condicao
	 * @return 
	 */
	public ConsultaConcatenador concatenar(String trecho, BooleanSupplier condicao) {
		if (condicao.getAsBoolean()) {
			concatenar(trecho);
		}

		return this;
	}

	/**
	 * Concatena trecho e adiciona parametros
	 * 
	 * @param trecho
	 * @param nomeParametro
	 * @param parametro
	 * @param <T>
	 * @return 
	 */
	public <T> ConsultaConcatenador concatenar(String trecho, String nomeParametro, T parametro) {
		// Appends and binds unconditionally, so a null parameter is still bound.
		concatenar(trecho);
		adicionarParametro(nomeParametro, parametro);
		return this;
	}

	/**
	 * Concatena trecho e adiciona parametros se condicao for verdadeira
	 * 
	 * @param trecho
	 * @param nomeParametro
	 * @param parametro
	 * @param condicao
	 * @param <T>
	 * @return
	 */
	public <T> ConsultaConcatenador concatenar(String trecho, String nomeParametro, T parametro, BooleanSupplier condicao) {
		// Text and parameter are added together or not at all, so the query never names a
		// parameter it lacks.
		if (condicao.getAsBoolean()) {
			concatenar(trecho);
			adicionarParametro(nomeParametro, parametro);
		}

		return this;
	}

	/**
	 * Concatena trecho se objeto nao for nulo
	 * 
	 * @param trecho
	 * @param aValidar
	 * @param <T>
	 * @return
	 */
	public <T> ConsultaConcatenador concatenarSeNaoNulo(String trecho, T aValidar) {
		if (aValidar != null) {
			concatenar(trecho);
		}

		return this;
	}

	/**
	 * Concatena trecho e adiciona parametro se objeto nao for nulo
	 * 
	 * @param trecho
	 * @param nomeParametro
	 * @param parametro
	 * @param <T>
	 * @return
	 */
	public <T> ConsultaConcatenador concatenarSeNaoNulo(String trecho, String nomeParametro, T parametro) {
		if (parametro != null) {
			concatenar(trecho);
			adicionarParametro(nomeParametro, parametro);
		}

		return this;
	}

	/**
	 * Concatena trecho se lista nao for vazia
	 * 
	 * @param trecho
	 * @param aValidar
	 * @param <T>
	 * @return
	 */
	public <T> ConsultaConcatenador concatenarSeNaoVazio(String trecho, List<T> aValidar) {
		// A null list and an empty list are treated alike.
		if (aValidar != null && !aValidar.isEmpty()) {
			concatenar(trecho);
		}

		return this;
	}

	/**
	 * Concatena trecho e adiciona parametro se lista nao for vazia
	 * 
	 * @param trecho
	 * @param nomeParametro
	 * @param parametro
	 * @param <T>
	 * @return
	 */
	public <T> ConsultaConcatenador concatenarSeNaoVazio(String trecho, String nomeParametro, List<T> parametro) {
		if (parametro != null && !parametro.isEmpty()) {
			concatenar(trecho);
			adicionarParametro(nomeParametro, parametro);
		}

		return this;
	}
	
	/**
	 * Splits the values into groups of at most 1000 joined by OR (AND for NOT IN). For example, 2500 codes give
	 * "(col IN (1..1000) OR col IN (1001..2000) OR col IN (2001..2500))". Values are inlined, not
	 * bound.
	 */
	public ConsultaConcatenador concatenar( String coluna, IN_NOT_IN clausula, List<?> codigos) {
		
		final int TAMANHO_MAXIMO_FILTRO = 1000;
		int i = 0;
		
		if(codigos.isEmpty()) {
			return concatenar(clausula == IN_NOT_IN.IN ? "(1=0)" : "(1=1)");
		}
		
		concatenar("(");
		
		for(Object codigo : codigos) {
			// Every thousandth value opens a new group. Any group after the first first closes the
			// previous one.
			if(i % TAMANHO_MAXIMO_FILTRO == 0) {
				if(i > 0) {
					concatenar(")"); //Fechando parenteses
					concatenar(clausula == IN_NOT_IN.IN ? " OR " : " AND ");
				}
				concatenar(coluna)
					.concatenar(clausula.value())
					.concatenar(" (");
			}else {
				concatenar(",");
			}

			// Numbers are written bare. Anything else becomes a quoted text literal.
			if(codigo instanceof Number) {
				concatenar(String.valueOf(codigo));
			}else {
				// aspas simples duplicadas para nao quebrar o literal SQL
				concatenar("'").concatenar(String.valueOf(codigo).replace("'", "''")).concatenar("'");
			}
			i++;
		}
		
		// Closes the last group's list and the outer parenthesis opened above.
		concatenar("))");
		
		return this;
	}

	public ConsultaComParametros consulta() {
		return this;
	}
}
