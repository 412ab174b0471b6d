/*
 * Builds a web-integration snapshot of a person from a PessoaScpModel, optionally paired with an
 * earlier PessoaScpModel so that changed contact data also carries its previous values in the *Old
 * fields. Both constructors run preencherDados, which copies the common fields and then branches
 * on natural versus legal person. That branch fills either pessoaFisica with documentos, or
 * pessoaJuridica, and sets tipoPessoaId. It then builds the email, address and phone lists through
 * the adicionar* methods, which create each list on first use. Construction yields at most one
 * email, one address and two phones, and stamps the inclusion time.
 */
package br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.vo;

import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.CargoModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaFisicaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaJuridicaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import lombok.Data;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Lombok generates accessors, equals, hashCode and toString; because explicit constructors exist
 * it adds no no-arg constructor, so instances are built from a PessoaScpModel.
 */
@Data
public class PessoaWebVO {

	/**
	 * Passed to TreatDate.formatar for the birth, RG and CNH dates; the 'Z' is a quoted literal,
	 * not a zone conversion.
	 */
	private static final String PATTERN_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	private Integer codigo;
	private String digitoVerificador;
	/**
	 * 1 natural person, 2 legal person, 3 foreign natural person, 4 foreign legal person; stays
	 * null when the model is neither kind.
	 */
	private Integer tipoPessoaId;
	private String nome;
	private String enderecoWeb; // site
	private String ativo;
	private String dataInclusaoTce;	
	/**
	 * CPF or CNPJ, but replaced by the foreign document when the person is foreign.
	 */
	private String documento;
	private String nomeDocumento;
	private PessoaFisicaVO pessoaFisica;
	private PessoaJuridicaVO pessoaJuridica;
	private DocumentoVO documentos;
	private List<EmailVO> emails;
	private List<TelefoneVO> telefones;
	private List<EnderecoVO> enderecos;


	/**
	 * With no earlier model, none of the *Old fields in emails, phones or addresses are filled.
	 */
	public PessoaWebVO(final PessoaScpModel pessoaModel) {
			this.preencherDados(pessoaModel, null);
	}
	
	public PessoaWebVO(final PessoaScpModel pessoaModel, final PessoaScpModel pessoaOld) {
		this.preencherDados(pessoaModel, pessoaOld);
	}


	private void preencherDados(final PessoaScpModel pessoaModel, final PessoaScpModel pessoaOld) {
		// Null source values leave the target field null instead of overwriting it.
		if (pessoaModel.getCodPessoa() != null) {
			this.setCodigo(pessoaModel.getCodPessoa());
		}

		if (pessoaModel.getDigito() != null) {
			this.setDigitoVerificador(pessoaModel.getDigito());
		}

		// Always sent as active, whatever the model holds.
		this.setAtivo("S");
		
		if (pessoaModel.getCpfOuCnpj() != null) {
			this.setDocumento(pessoaModel.getCpfOuCnpj());
		}

		if (pessoaModel.getNome() != null) {
			this.setNome(pessoaModel.getNome());
		}

		if (pessoaModel.getEnderecoWeb() != null) {
			this.setEnderecoWeb(pessoaModel.getEnderecoWeb());
		}

		// Must run after setDocumento above, because the foreign branches overwrite documento with
		// the foreign document.
		this.adicionarDadosPorTipoPessoa(pessoaModel);

		this.adicionarEmail(pessoaModel, pessoaOld);

		this.adicionarEndereco(pessoaModel, pessoaOld);

		this.adicionarListaTelefone(pessoaModel, pessoaOld);		
		
		// Instant.toString gives ISO-8601 UTC ending in 'Z', with as many fraction digits as the
		// clock supplies; this value does not pass through PATTERN_DATE.
		this.setDataInclusaoTce(Instant.now().toString());
	}

	private void adicionarDadosPorTipoPessoa(final PessoaScpModel pessoaModel) {

		// A model that is neither kind gets no pessoaFisica, pessoaJuridica or documentos, and
		// tipoPessoaId stays null.
		if (pessoaModel.ehPessoaFisica()) {
			this.adicionarDadosExclusivosDePessoaFisica(pessoaModel);
		} else if (pessoaModel.ehPessoaJuridica()) {
			this.adicionarDadosExclusivosDePessoaJuridica(pessoaModel);
		}
	}

	private void adicionarDadosExclusivosDePessoaFisica(final PessoaScpModel pessoaModel) {
		final PessoaFisicaModel pessoaFisicaModel = pessoaModel.getPessoaFisica();
		this.pessoaFisica = new PessoaFisicaVO();

		if (pessoaModel.getCargo() != null) {
			this.adicionarDadosCargo(pessoaModel.getCargo());
		}

		this.adicionarDadosPessoais(pessoaFisicaModel);

		this.adicionarDocumentos(pessoaFisicaModel);

		// Boolean.TRUE.equals treats a null flag as not foreign.
		if (Boolean.TRUE.equals(pessoaModel.ehEstrangeiro())) {
			this.setTipoPessoaId(3);
			this.setDocumento(pessoaModel.getDocEstrangeiro());
			this.setNomeDocumento("Doc. Estrangeiro PF");
		} else {
			this.setTipoPessoaId(1);
		}
	}

	private void adicionarDadosExclusivosDePessoaJuridica(final PessoaScpModel pessoaModel) {
		final PessoaJuridicaModel pessoaJuridicaModel = pessoaModel.getPessoaJuridica();
		this.pessoaJuridica = new PessoaJuridicaVO();

		// No null check here: the model must hold a PessoaJuridicaModel when ehPessoaJuridica is
		// true.
		this.pessoaJuridica.setInscricaoMunicipal(pessoaJuridicaModel.getInscricaoMunicipal());
		this.pessoaJuridica.setInscricaoEstadual(pessoaJuridicaModel.getInscricaoEstadual());
		this.pessoaJuridica.setNomeFantasia(pessoaJuridicaModel.getNomeFantasia());
		this.pessoaJuridica.setObjetoSocial(pessoaJuridicaModel.getObjetoSocial());
		this.pessoaJuridica.setResponsavelCodigo(pessoaJuridicaModel.getCodResponsavel());
		this.pessoaJuridica.setContadorCodigo(pessoaJuridicaModel.getContadorCodigo());
		this.pessoaJuridica.setaTipoOrgaoNaoPublico();

		if (pessoaModel.ehEstrangeiro()) {
			this.setTipoPessoaId(4);
			this.setDocumento(pessoaModel.getDocEstrangeiro());
			this.setNomeDocumento("Doc. Estrangeiro PJ");
		} else {
			this.setTipoPessoaId(2);
		}
	}

	private void adicionarDadosCargo(final CargoModel cargoModel) {

		// Sets the position name in upper case; nothing is set when the name is null.
		Optional.ofNullable(cargoModel)
			.map(CargoModel::getNome)
			.map(String::toUpperCase)
			.ifPresent(cargo -> this.pessoaFisica.setCargoNome(cargo));
	}

	private void adicionarDadosPessoais(final PessoaFisicaModel pessoaFisicaModel) {

		this.pessoaFisica.setNomeSocial(pessoaFisicaModel.getNomeSocial());
		this.pessoaFisica.setDataNascimento(TreatDate.formatar(pessoaFisicaModel.getDataNascimento(), PATTERN_DATE));


		// A null sex code or the NAO_ENUMERADO value both give "Não informado"; any other code is
		// looked up in TpSexoType for its description.
		if (pessoaFisicaModel.getTpSexo() != null
				&& !pessoaFisicaModel.getTpSexo().equals(TpSexoType.NAO_ENUMERADO.getValue())) {
			this.pessoaFisica.setSexoDescricao(TpSexoType.getType(pessoaFisicaModel.getTpSexo()).getDescription());
		} else {
			this.pessoaFisica.setSexoDescricao("Não informado");
		}

		if (pessoaFisicaModel.getEstadoCivil() != null) {
			this.pessoaFisica.setEstadoCivilNome(pessoaFisicaModel.getEstadoCivil().getNome());
			this.pessoaFisica.setEstadoCivilId(pessoaFisicaModel.getEstadoCivil().getCodEstadoCivil());
		}

		if (pessoaFisicaModel.getFormacao() != null) {
			this.pessoaFisica.setFormacaoId(pessoaFisicaModel.getFormacao().getCodFormacao());
		}

		if (pessoaFisicaModel.getCboOcupacao() != null) {
			this.pessoaFisica.setCboDescricao(pessoaFisicaModel.getCboOcupacao().getDsOcupacao());
		}
	}

	private void adicionarDocumentos(final PessoaFisicaModel pessoaFisicaModel) {

		this.documentos = new DocumentoVO();
		this.adicionarRg(pessoaFisicaModel);
		this.adicionarTituloEleitor(pessoaFisicaModel);
		this.adicionarCnh(pessoaFisicaModel);

		// The INSS individual contributor code is sent as the PIS/PASEP number, converted to text.
		if (pessoaFisicaModel.getCodContribuinteIndividualInss() != null) {
			this.documentos.setPisPasep(String.valueOf(pessoaFisicaModel.getCodContribuinteIndividualInss()));
		}

		if (pessoaFisicaModel.getCertificadoReservista() != null && !pessoaFisicaModel.getCertificadoReservista().isBlank()) { 
			this.documentos.setCertificadoReservista(pessoaFisicaModel.getCertificadoReservista());
		}
	}

	private void adicionarTituloEleitor(final PessoaFisicaModel pessoaFisicaModel) {
		boolean possuiTitulo = false;
		// If the completeness check throws NullPointerException, the person is treated as having
		// no voter card and nothing is added.
		try {
			possuiTitulo = pessoaFisicaModel.isTituloEleitorDadosCompletos();
		} catch (NullPointerException e) {
			return;
		}
		if (possuiTitulo) {
			final TituloEleitorVO tituloEleitor = new TituloEleitorVO();
			tituloEleitor.setDigitoVerificador(pessoaFisicaModel.getNrTituloEleitorDigito());
			tituloEleitor.setNumero(pessoaFisicaModel.getNrTituloEleitor());
			tituloEleitor.setSecao(pessoaFisicaModel.getNrTituloEleitorSecao());
			tituloEleitor.setZona(pessoaFisicaModel.getNrTituloEleitorZona());
			tituloEleitor.setDataEmissao(pessoaFisicaModel.getDtEmissaoTitEleitor());
			tituloEleitor.setEstadoUf(pessoaFisicaModel.getUfEmissaoTituloEleitor());
			this.documentos.setTituloEleitor(tituloEleitor);
		}


	}

	private void adicionarRg(final PessoaFisicaModel pessoaFisicaModel) {

		// The RG block is built only when its data is complete; UF and issuer are upper-cased, and
		// each is left unset when null.
		if (pessoaFisicaModel.isRgDadosCompletos()) {
			final RgVO rgVO = new RgVO();
			rgVO.setDataEmissao(TreatDate.formatar(pessoaFisicaModel.getDtEmissaoRg(), PATTERN_DATE));

			if (pessoaFisicaModel.getDsRgUf() != null) {
				rgVO.setEstadoUf(pessoaFisicaModel.getDsRgUf().name().toUpperCase());
			}

			rgVO.setNumero(pessoaFisicaModel.getRg());

			if (pessoaFisicaModel.getDsRgEmissor() != null) {
				rgVO.setOrgaoEmissor(pessoaFisicaModel.getDsRgEmissor().toUpperCase());
			}

			this.documentos.setRg(rgVO);
		}
	}

	private void adicionarCnh(final PessoaFisicaModel pessoaFisicaModel) {
		if (pessoaFisicaModel.isCnhDadosCompletos()) {
			final CnhVO cnhVO = new CnhVO();
			cnhVO.setDataEmissao(TreatDate.formatar(pessoaFisicaModel.getDtEmissaoCnh(), PATTERN_DATE));
			cnhVO.setDataPrimeiraHabilitacao(TreatDate.formatar(pessoaFisicaModel.getDtPrimeiraCnh(), PATTERN_DATE));
			cnhVO.setDataValidade(TreatDate.formatar(pessoaFisicaModel.getDtValidadeCnh(), PATTERN_DATE));
			cnhVO.setNumero(pessoaFisicaModel.getNrRegistroCnh());

			if (pessoaFisicaModel.getTpModeloCnh() != null) {
				cnhVO.setTipoModeloCnhNome(TpModeloCnhType.getType(pessoaFisicaModel.getTpModeloCnh()).getDescription());
			}
			this.documentos.setCnh(cnhVO);
		}
	}

	private void adicionarListaTelefone(final PessoaScpModel pessoaModel, final PessoaScpModel pessoaOld) {

		// The fixed phone entry is added only for a non-blank number; its old values are filled
		// only when the earlier model also had a non-blank phone.
		if (pessoaModel.getTelefone() != null && !pessoaModel.getTelefone().isBlank()) {
			TelefoneVO telefoneVO = new TelefoneVO();
			if (pessoaOld != null && pessoaOld.getTelefone() != null && !pessoaOld.getTelefone().isBlank() && !pessoaOld.getTelefone().isEmpty()) {
				telefoneVO.setPrincipalOld("S");
				telefoneVO.setTipoTelefoneNomeOld("Fixo");
				telefoneVO.setNumeroOld(pessoaOld.getTelefone());
			}
			telefoneVO.setNumero(pessoaModel.getTelefone());
			telefoneVO.setarTelefonePrincipal();
			telefoneVO.setarTipoTelefoneFixo();
			this.adicionarTelefone(telefoneVO);
		}

		// Checked independently of the fixed phone, so a person with both gets two entries in
		// telefones.
		if (pessoaModel.getCelular() != null && !pessoaModel.getCelular().isBlank()) {
			TelefoneVO telefoneVO = new TelefoneVO();
			if (pessoaOld != null  && pessoaOld.getCelular() != null && !pessoaOld.getCelular().isBlank()  && !pessoaOld.getCelular().isEmpty()) {
				telefoneVO.setPrincipalOld("S");
				telefoneVO.setTipoTelefoneNomeOld("Celular");
				telefoneVO.setNumeroOld(pessoaOld.getCelular());
			}
			telefoneVO.setNumero(pessoaModel.getCelular());
			telefoneVO.setarTelefonePrincipal();
			telefoneVO.setarTipoTelefoneCelular();
			this.adicionarTelefone(telefoneVO);
		}
	}

	private void adicionarEmail(final PessoaScpModel pessoaModel, final PessoaScpModel pessoaOld) {
		if (pessoaModel.getEmail() != null && !pessoaModel.getEmail().isBlank()) {
			final EmailVO emailVO = new EmailVO();
			// The old email is copied whenever an earlier model is given, even when it is null or
			// unchanged; the old type follows the current model's kind.
			if (pessoaOld != null) {
				emailVO.setEmailOld(pessoaOld.getEmail());
				if (pessoaModel.ehPessoaFisica()) {
					emailVO.setTipoEmailNomeOld("Pessoal");
				} else {
					emailVO.setTipoEmailNomeOld("Comercial");
				}
			}
			emailVO.setEmail(pessoaModel.getEmail());
			emailVO.setarEmailPrincipal();

			if (pessoaModel.ehPessoaFisica()) {
				emailVO.setarTipoEmailPessoal();
			} else {
				emailVO.setarTipoEmailComercial();
			}

			this.adicionarEmail(emailVO);
		}
	}

	private void adicionarEndereco(final PessoaScpModel pessoaModel, final PessoaScpModel pessoaOld) {
		if (pessoaModel.getEndereco() != null && !pessoaModel.getEndereco().isBlank()) {
			this.verificaEndereco(pessoaModel, pessoaOld);
		}
		// Leaves enderecos as an empty list when no address was added, whereas emails and
		// telefones stay null when empty.
		if (this.enderecos == null || this.enderecos.isEmpty()) {
			this.enderecos = new ArrayList<>();
		}
	}

	private void verificaEndereco(final PessoaScpModel pessoaModel, final PessoaScpModel pessoaOld) {
		
		EnderecoVO enderecoVO = new EnderecoVO();

		// Old fields are filled only if the earlier model had an address and at least one field
		// differs; for example, the same street with numero 10 versus 12 records the old address.
		if (pessoaOld != null && pessoaOld.getEndereco() != null) {

			if(this.comparaCamposEndereco(pessoaModel, pessoaOld)) {

				this.setaEnderecoUnicoOld(pessoaOld, enderecoVO);
			}
		}

		this.setaEnderecoUnico(pessoaModel, enderecoVO);
		this.adicionarEndereco(enderecoVO);
	}

	// true quando algum campo do endereço mudou
	private boolean comparaCamposEndereco(final PessoaScpModel enderecoNovo, final PessoaScpModel enderecoAnterior){

		// Objects.equals counts two nulls as equal; a single false among the seven comparisons
		// makes anyMatch return true.
		return Stream.of(
				Objects.equals(enderecoNovo.getBairro(), enderecoAnterior.getBairro()),
				Objects.equals(enderecoNovo.getCep(), enderecoAnterior.getCep()),
				Objects.equals(enderecoNovo.getCidade(), enderecoAnterior.getCidade()),
				Objects.equals(enderecoNovo.getComplemento(), enderecoAnterior.getComplemento()),
				Objects.equals(enderecoNovo.getEndereco(), enderecoAnterior.getEndereco()),
				Objects.equals(enderecoNovo.getNumero(), enderecoAnterior.getNumero()),
				Objects.equals(enderecoNovo.getUf(), enderecoAnterior.getUf())
				)
		.anyMatch(Boolean.FALSE::equals);
	}

	private void setaEnderecoUnicoOld(final PessoaScpModel pessoaOld, final EnderecoVO enderecoVO) {

		enderecoVO.setarPrincipalOld();
		enderecoVO.setarPaisBrasilOld();
		enderecoVO.setEnderecoOld(this.validaCampoEndereco(pessoaOld));
		enderecoVO.setBairroOld(this.validaCampoBairro(pessoaOld));
		enderecoVO.setCepOld(this.retornaNullSeVazio(pessoaOld.getCep()));
		enderecoVO.setNumeroOld(pessoaOld.getNumero());
		enderecoVO.setComplementoOld(pessoaOld.getComplemento());
		// The old UF is sent as getDescricao(), while the new UF uses toString() (below); both
		// require a non-null UF.
		enderecoVO.setUfOld(pessoaOld.getUf().getDescricao());
		enderecoVO.setCidadeOld(pessoaOld.getCidade());

		if (pessoaOld.ehPessoaFisica()) {
			enderecoVO.setarTipoEnderecoResidencialOld();
		} else {
			enderecoVO.setarTipoEnderecoComercialOld();
		}

	}

	private void setaEnderecoUnico(final PessoaScpModel pessoaModel, final EnderecoVO enderecoVO) {

		enderecoVO.setarPrincipal();
		enderecoVO.setarPaisBrasil();
		enderecoVO.setEndereco(this.validaCampoEndereco(pessoaModel));
		enderecoVO.setBairro(this.validaCampoBairro(pessoaModel));
		enderecoVO.setCep(this.retornaNullSeVazio(pessoaModel.getCep()));
		enderecoVO.setNumero(pessoaModel.getNumero());
		enderecoVO.setComplemento(pessoaModel.getComplemento());
		enderecoVO.setUf(pessoaModel.getUf().toString());
		enderecoVO.setCidade(pessoaModel.getCidade());

		if (pessoaModel.ehPessoaFisica()) {
			enderecoVO.setarTipoEnderecoResidencial();
		} else {
			enderecoVO.setarTipoEnderecoComercial();
		}
	}

	private String validaCampoEndereco(final PessoaScpModel pessoaOld) {
		// The NAO_DEFINIDO pre-registration marker becomes an empty street; getEndereco must be
		// non-null, which the callers' checks ensure.
		return pessoaOld.getEndereco().equals(TpPreCadastroType.NAO_DEFINIDO.getValue()) ? "" : pessoaOld.getEndereco();
	}

	private String validaCampoBairro(final PessoaScpModel pessoaModel) {
		// A blank neighbourhood such as "   " becomes "CENTRO"; other values are kept untrimmed,
		// and a null bairro is not accepted.
		return pessoaModel.getBairro().trim().isBlank() ? "CENTRO" : pessoaModel.getBairro();
	}

	/**
	 * Public entry point that also serves the constructor path; it creates the list lazily before
	 * appending.
	 */
	public void adicionarEndereco(final EnderecoVO endereco) {
		if (this.enderecos == null) {
			this.enderecos = new ArrayList<>();
		}
		this.enderecos.add(endereco);
	}

	public void adicionarTelefone(final TelefoneVO telefone) {
		if (this.telefones == null) {
			this.telefones = new ArrayList<>();
		}
		this.telefones.add(telefone);
	}

	public void adicionarEmail(final EmailVO email) {
		if (this.emails == null) {
			this.emails = new ArrayList<>();
		}
		this.emails.add(email);
	}

	private String retornaNullSeVazio(final String texto) {
		// "" or "  " become null; the text itself must not be null.
		return texto.isBlank() ? null : texto;
	}

}
