/*
 * Makes sure a person record exists for a submitted form and returns it. sincronizarPessoaScp
 * reuses a stored person that already has an email, unless the form asks to update it. Otherwise
 * cadastrarPessoaSCP opens a transactional connection and prepares the physical or legal
 * sub-record, looked up by CPF or CNPJ. It then loads or builds the person model and saves it.
 * Saving either sends the person to the accounting web integration and polls the database for the
 * result, or writes it locally with the next sequential code and a check digit.
 */
package br.com.seltebex.tramitacaoprocesso.controller.pessoa;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.vo.PessoaRetornoSucessoVO;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.PessoaContabilidadeWebControlador;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.integracao.web.VerificaIntegracaoContabilidadeWeb;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaFisicaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaJuridicaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.TipoPessoa;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.ExecutorTransacaoBanco;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.Optional;
import java.util.function.Function;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class PessoaSincronizadorControlador implements PessoaDigitoCalculador {
	
	/**
	 * Injected through the Lombok constructor and passed to every connection and to the accounting
	 * controller.
	 */
	private final TramitacaoProcessoSessaoJwt sessaoJwt;

	/**
	 * May return null when the local save fails, or an empty model when polling for the integrated
	 * person gives up.
	 */
	public PessoaScpModel sincronizarPessoaScp(PessoaFormulario pessoaFormulario) {
		PessoaScpModel pessoaScpExistente = buscarPessoaExistente(pessoaFormulario.getPessoa());
		if (existePessoaScpComEmailValido(pessoaScpExistente, pessoaFormulario))
            return pessoaScpExistente;
		
		return cadastrarPessoaSCP(pessoaFormulario);
	}
	
	/**
	 * With no code on the form this returns null, which always forces the registration path. The
	 * lookup runs without a transaction.
	 */
	private PessoaScpModel buscarPessoaExistente(PessoaVO pessoaVO) {
		if(pessoaVO.getCodigo() == null) {
			return null;
		}
		
		return ExecutorTransacaoBanco
			.buscarSemTransacaoBanco2(sessaoJwt, conexao -> new PessoaDAO(conexao).buscarPessoaScpPorCodPessoa(pessoaVO.getCodigo()));
	}

	/**
	 * The connection closes when the try block ends. The transaction begun here is committed or
	 * rolled back inside salvarPessoaFisicaOuJuridica.
	 */
	public PessoaScpModel cadastrarPessoaSCP(PessoaFormulario formulario) {

		try(Conexao conexao = new Conexao(sessaoJwt, true)){
			conexao.beginTransaction();

			PessoaVO pessoaVo = formulario.getPessoa();

			TipoPessoa tipoPessoa = getTipoPessoa(pessoaVo); 
			// Each preparer returns null when the form's type and document do not match its kind.
			PessoaFisicaModel pessoaFisica = prepararPessoaFisicaParaSalvar(pessoaVo, conexao);
			PessoaJuridicaModel pessoaJuridica = prepararPessoaJuridicaParaSalvar(pessoaVo, conexao);

			// The code comes from the sub-record that matches the type. For example, FISICA with a
			// stored CPF whose codPessoa is 42 loads person 42 and updates it through the
			// existente builder.
			Integer codPessoa = getCodPessoaPorTipoPessoa(tipoPessoa, pessoaFisica, pessoaJuridica);
			
			PessoaScpModel pessoa = (codPessoa != null) 
					? new PessoaDAO(conexao).buscarPessoaScpPorCodPessoa(codPessoa)
					: null;
			
			if(pessoa == null) {
				pessoa = PessoaScpBuilder.nova(pessoaVo)
					.dadosComuns()
					.tipoPessoa(tipoPessoa)
					.comEmail()
					.build();
			}else {
				pessoa = PessoaScpBuilder.existente(pessoa, pessoaVo)
					.dadosComuns()
					.tipoPessoa(tipoPessoa)
					.comEmail()
					.build();
			}

			return salvarPessoaIntegrada(formulario, pessoa, pessoaFisica, pessoaJuridica, conexao);
		}
	}


	private PessoaScpModel salvarPessoaIntegrada(PessoaFormulario formulario, PessoaScpModel pessoa, PessoaFisicaModel pessoaFisica, PessoaJuridicaModel pessoaJuridica, Conexao conexao) {
		// Whether integration is enabled decides between sending to accounting and saving locally.
		if(new VerificaIntegracaoContabilidadeWeb(conexao).isIntegrado()) {
			
			// The sub-records are attached so the model sent to accounting carries the document
			// data.
			if(pessoaJuridica != null) {
				pessoa.setPessoaJuridica(pessoaJuridica);
			}
			
			if(pessoaFisica != null) {
				pessoa.setPessoaFisica(pessoaFisica);
			}

			PessoaContabilidadeWebControlador pessoaContabilidadeWebControlador = new PessoaContabilidadeWebControlador(sessaoJwt);
			
			PessoaRetornoSucessoVO retornoPessoa = pessoaContabilidadeWebControlador
				.enviarPessoaContabilidade(pessoa, new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO), conexao);
			
			// Reloads the person by the code the accounting service returned, waiting until it
			// appears in the database.
			pessoa = buscarPessoaIntegrada(retornoPessoa.getDados().getCodigo(), conexao, formulario);

		}else {
			pessoa = salvarPessoaFisicaOuJuridica(pessoa, pessoaFisica, pessoaJuridica, conexao);
		}
		return pessoa;
	}

	/**
	 * Assigns a code only to new persons, as the last stored code plus one. For example, last 41
	 * gives 42 with check digit getDigit("42"). The person is written first so its code can be
	 * copied to the sub-record.
	 */
	private PessoaScpModel salvarPessoaFisicaOuJuridica(PessoaScpModel pessoa, PessoaFisicaModel pessoaFisica,PessoaJuridicaModel pessoaJuridica, Conexao conexao) {
		try {
			PessoaDAO pessoaDao = new PessoaDAO(conexao);
			if(pessoa.getCodPessoa() == null) {
				Integer codPessoa = pessoaDao.buscarUltimoCodPessoa();
				codPessoa++;
				pessoa.setCodPessoa(codPessoa);
				pessoa.setDigito(getDigit(codPessoa.toString()));
			}

			pessoa = pessoaDao.gravar(pessoa);
			
			// When there is no physical sub-record, the legal one is used. If both are null, the
			// exception is caught below, so the transaction is rolled back and null is returned.
			if(pessoaFisica != null) {
				pessoaFisica.setCodPessoa(pessoa.getCodPessoa());
				pessoaDao.gravar(pessoaFisica);
			} else {
				pessoaJuridica.setCodPessoa(pessoa.getCodPessoa());
				pessoaDao.gravar(pessoaJuridica);
			}
			
			conexao.commitTransaction();
		} catch (Exception e) {
			log.error("Erro ao cadastrar pessoa.");
			e.printStackTrace();
			conexao.rollbackTransaction();
			pessoa = null;
		}
		return pessoa;
	}


	// Aguarda a pessoa enviada à contabilidade aparecer na base, consultando a cada 2 segundos
	private PessoaScpModel buscarPessoaIntegrada(Integer codigoPessoa , Conexao conexao, PessoaFormulario formulario) {
		// Sleeps 2 seconds before each query. contador starts at 1 and increases after each query.
		PessoaScpModel pessoaSalvaHades  = null;
		
		EsMensagens esMensagens = new EsMensagens();
		int contador = 1;
		PessoaDAO pessoaDao = new PessoaDAO(conexao);
		
		while(pessoaSalvaHades == null) {
			try {
				Thread.sleep(2000);
				pessoaSalvaHades = pessoaDao.buscarPessoaScpPorCodPessoa(codigoPessoa);
				contador++;
				// contador reaches 10 after the ninth query, about 18 seconds in.
				if(contador == 10) {
					esMensagens.adicionarNovoErro("Erro ao encontrar pessoa integrada.");
					formulario.setEsMensagens(esMensagens);
					
					// An empty model ends the loop, and the error is reported through the form's
					// messages instead of an exception.
					pessoaSalvaHades = new PessoaScpModel();
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag, then ends the loop the same way as a timeout.
				Thread.currentThread().interrupt();
				log.error(e.getMessage(), e);
				esMensagens.adicionarNovoErro("Erro ao inserir registro de pessoa integrada.");
				formulario.setEsMensagens(esMensagens);
				
				pessoaSalvaHades = new PessoaScpModel();
			}
		}
		
		return pessoaSalvaHades;
	}


	/**
	 * Reuses the person stored for the CPF within the open transaction. A new one gets the CPF and
	 * 0 for sex and CNH model. Birth date and RG are always overwritten from the form.
	 */
	private PessoaFisicaModel prepararPessoaFisicaParaSalvar(PessoaVO pessoaVo, Conexao conexao) {
		if(!TipoPessoa.ehPessoaFisica(pessoaVo.getTipo(), pessoaVo.getCpfCnpj())) return null;
		
		PessoaFisicaModel pessoaFisica = ExecutorTransacaoBanco.executarComTransacaoJaAberta(conexao, () -> 
			new PessoaDAO(conexao).buscarPessoaFisicaPeloCpf(pessoaVo.getCpfCnpj()));
		
		if(pessoaFisica == null) {
			pessoaFisica = new PessoaFisicaModel();
			pessoaFisica.setCpf(pessoaVo.getCpfCnpj());
			pessoaFisica.setTpSexo(0);
			pessoaFisica.setTpModeloCnh(0);
		}
		
		pessoaFisica.setDataNascimento(pessoaVo.getDataNascimento());
		pessoaFisica.setRg(pessoaVo.getRg());
		return pessoaFisica;
	}
	
	/**
	 * Reuses the company stored for the CNPJ, or creates one holding just the CNPJ. The
	 * registrations and trade name are always overwritten from the form.
	 */
	private PessoaJuridicaModel prepararPessoaJuridicaParaSalvar(PessoaVO pessoaVo, Conexao conexao) {
		if(!TipoPessoa.ehPessoaJuridica(pessoaVo.getTipo(), pessoaVo.getCpfCnpj())) return null;
		
		PessoaJuridicaModel pessoaJuridica = ExecutorTransacaoBanco.executarComTransacaoJaAberta(conexao, () -> 
			new PessoaDAO(conexao).buscarPessoaJuridicaPeloCnpj(pessoaVo.getCpfCnpj()));
		
		if(pessoaJuridica == null) {
			pessoaJuridica = new PessoaJuridicaModel();
			pessoaJuridica.setCnpj(pessoaVo.getCpfCnpj());
		}
		
		pessoaJuridica.setInscricaoEstadual(pessoaVo.getInscricaoEstadual());
		pessoaJuridica.setInscricaoMunicipal(pessoaVo.getInscricaoMunicipal());
		pessoaJuridica.setNomeFantasia(pessoaVo.getNomeFantasia());
		
		return pessoaJuridica;
	}

	/**
	 * A null update flag counts as false, so only an explicit TRUE forces re-registration of a
	 * person who already has an email.
	 */
	private boolean existePessoaScpComEmailValido(PessoaScpModel pessoaScp, PessoaFormulario formulario) {
		return pessoaScp != null && 
				StringUtils.isNotBlank(pessoaScp.getEmail()) &&
				!Boolean.TRUE.equals(formulario.getAtualizarEmailSCP());
	}

	/**
	 * Any type other than FISICA, including null, reads the legal sub-record.
	 */
	private Integer getCodPessoaPorTipoPessoa(TipoPessoa tipoPessoa, PessoaFisicaModel pessoaFisica, PessoaJuridicaModel pessoaJuridica) {
		return TipoPessoa.FISICA.equals(tipoPessoa) 
			? getCodigo(pessoaFisica, PessoaFisicaModel::getCodPessoa) 
			: getCodigo(pessoaJuridica, PessoaJuridicaModel::getCodPessoa);
	}

	/**
	 * Yields null instead of throwing when the sub-record is absent.
	 */
	private <T> Integer getCodigo(T pessoa, Function<T, Integer> getCodigo) {
		return Optional.ofNullable(pessoa)
			.map(getCodigo)
			.orElse(null);
	}

	/**
	 * The explicit type on the form wins, and the type is inferred from the document only when
	 * that type is unrecognized.
	 */
	private TipoPessoa getTipoPessoa(PessoaVO pessoaVo) {
		TipoPessoa tipoPessoa = TipoPessoa.get(pessoaVo.getTipo());
		return tipoPessoa != null ? tipoPessoa : TipoPessoa.getPorDocumento(pessoaVo.getCpfCnpj());
	}
}
